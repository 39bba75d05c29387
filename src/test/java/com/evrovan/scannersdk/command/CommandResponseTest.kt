/*
 * Drives the command controller of a ScannerLink and checks what goes out and what comes back. A
 * read command sends its text, and a reply fed in becomes a command callback event and broadcast.
 * A read left unanswered for 3 s gives a noResponse event, a broadcast and a dialog. A functional
 * command goes out without the {G1008}{G1009} pair, and its replies stay ordinary data. Every test
 * builds a new link in setUp and closes it in tearDown, so sent text, events and data start empty
 * each time.
 */
package com.evrovan.scannersdk.command

import android.app.AlertDialog
import android.os.Looper
import com.evrovan.scannersdk.ScannerLink
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.broadcasts
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkScannerCommandId
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommandResponseTest {
    private lateinit var link: ScannerLink

    @Before
    fun setUp() {
        link = ScannerLink()
    }

    @After
    fun tearDown() = link.close()

    /** Opens the command list of the type and picks the named command, as a user would. */
    private fun pick(type: Int, name: String) {
        // Passing a type with a list title opens a list dialog instead of sending. The item is
        // then found by its label, so the name must match the list entry exactly.
        link.session.commandController.sendCommand(app, type, "Commands")
        val list = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(list).clickOnItem(shadowOf(list).items.indexOfFirst { it == name })
    }

    @Test
    fun readResponseIsReportedAsCommandCallback() {
        link.session.commandController.sendCommand(app, 104)
        // Sending by id with no list title writes at once, with no dialog. The read text {G1064}
        // follows the pair {G1008}{G1009}.
        assertEquals("{G1008}{G1009}{G1064}", link.sent())

        link.feed("V2.0\r\n")
        // The event joins the display name and the reply, and the reply keeps its CRLF.
        waitFor("callback") { "callback:Read version:V2.0\r\n" in link.events }
        val callback = broadcasts(SdkBroadcastConfig.getCommandCallBackAction).single()
        assertEquals("Read version", callback.getStringExtra(SdkBroadcastConfig.GetCommandDisplayName))
        assertEquals("V2.0\r\n", callback.getStringExtra(SdkBroadcastConfig.GetCommandResponse))
        // After the reply one more {G1008} goes out, which the wait label calls reading reopened.
        waitFor("reading reopened") { link.sent() == "{G1008}{G1009}{G1064}{G1008}" }

        // The 3 s check finds the reply and reports nothing.
        Thread.sleep(3300)
        idleMain()
        // The reply must neither set off noResponse nor count as scanned data, so data stays
        // empty.
        assertFalse("noResponse" in link.events)
        assertEquals("", link.data.toString())
    }

    @Test
    fun noResponseIn3sIsReported() {
        pick(2, "Read battery")
        // Picking from the type 2 list puts {1008} before the same read sequence. No reply is fed
        // in this test.
        waitFor("read command sent") { link.sent() == "{1008}{G1008}{G1009}{G1066}" }

        // The wait allows 6000 ms because the 3 s check runs on real time.
        waitFor("no response", 6000) { "noResponse" in link.events }
        assertEquals(1, broadcasts(SdkBroadcastConfig.getCommandNoResponseAction).size)
        var dialog: AlertDialog? = null
        waitFor("timeout dialog, reading reopened") {
            dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .firstOrNull { shadowOf(it).message == "The scanner did not respond to the command" }
            // A dialog counts only once its decor view has a handler, that is, once it is
            // attached. The extra {G1008} must have gone out too.
            dialog?.window?.peekDecorView()?.handler != null && link.sent() == "{1008}{G1008}{G1009}{G1066}{G1008}"
        }
        // Shown on the main thread: no timer thread is held looping for it
        assertEquals(Looper.getMainLooper(), dialog!!.window!!.peekDecorView().handler.looper)
    }

    @Test
    fun functionalCommandGoesOutUnwrappedAndRepliesStayData() {
        pick(1, "Scan")
        // The Scan command from list 1 goes out as {1008}{a}, without the {G1008}{G1009} pair that
        // read commands get.
        waitFor("scan command sent") { link.sent() == "{1008}{a}" }
        link.feed("123\r\n")
        waitFor("data") { link.data.toString() == "123\r\n" }
        // Connected is the only event: the reply gives neither a callback nor noResponse.
        assertEquals(listOf("connected"), link.events)

        link.session.commandController.sendCommand(app, SdkScannerCommandId.F_WakeUp)
        // F_WakeUp sent by id adds just {1008}.
        assertEquals("{1008}{a}{1008}", link.sent())
    }
}
