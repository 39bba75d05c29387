/*
 * Drives the Bluetooth console screen of the settings activity against a scanner connected over
 * Robolectric's SPP socket. setUp connects through KeyboardScannerManager and keeps the socket's
 * output sink, so sent reads the exact bytes the app writes, in order. broadcast sends the SDK's
 * data, battery and command-response broadcasts from the test and idles the main looper so
 * receivers run before the next step. Screens are shown by the same names that
 * onSwitchConfigFragment takes.
 */
package com.evrovan.scanner.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothConstant
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendWakeUp
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BluetoothConsoleTest {
    /**
     * Lazy, so the host is built on first use in a test body, after setUp has reset state and
     * connected.
     */
    private val host by lazy { settingsHost() }
    private lateinit var sink: InputStream

    /** A scanner connected the way step 1's Next connects it, then the console. */
    @Before
    fun setUp() {
        resetAppState()
        shadowOf(adapter).setEnabled(true)
        device(bondState = BluetoothDevice.BOND_BONDED)
        val service = bindableService(BluetoothConnectService::class.java)
        KeyboardScannerManager.instance!!.connectToScanner(ScannerContext.SCANNER_TYPE_BLUETOOTH, SCANNER_ADDRESS)
        // Connecting finishes on another thread; waitFor polls until the SDK's connected broadcast
        // has been sent.
        waitFor("connected") { shadowOf(app).broadcastIntents.any { it.action == BluetoothConstant.ConnectedAction } }
        // The cast ties these tests to an SPP connection thread.
        sink = shadowOf((service.mConnectThread as BluetoothSppConnectThread).mBluetoothSocket).outputStreamSink
    }

    @After
    fun tearDown() {
        // Stops the scanner before clearing state shared with the next test.
        stopScanner()
        resetAppState()
    }

    private fun sent(text: String): String {
        // Takes text.length bytes, one per character, which matches only for single-byte text such
        // as these ASCII commands.
        waitFor("'$text' sent") { sink.available() >= text.length }
        return String(sink.readNBytes(text.length))
    }

    private fun broadcast(action: String, vararg extras: Pair<String, String>) {
        // Each extra is a name and string value pair.
        app.sendBroadcast(Intent(action).apply { extras.forEach { putExtra(it.first, it.second) } })
        idleMain()
    }

    @Test
    fun typedCommandIsSentAfterTheWakeUp() {
        val console = host.show("BluetoothScannerSettings")
        (console.viewOf(R.id.txtCommand) as EditText).setText("{G1066}")
        console.click(R.id.btnSendContent)
        // Pressing send writes the wake-up command before the typed one.
        assertEquals(SendWakeUp.Command, sent(SendWakeUp.Command))
        val wokenAt = System.currentTimeMillis()
        assertEquals("{G1066}", sent("{G1066}"))
        // The gap is measured from when the test read the wake-up, so the console must leave at
        // least 150 ms between the two writes.
        assertTrue(System.currentTimeMillis() - wokenAt >= 150)
    }

    @Test
    fun dataBatteryAndCommandResponsesAreShown() {
        val console = host.show("BluetoothScannerSettings")
        val data = SdkBroadcastConfig.getDataAction to SdkBroadcastConfig.GetData
        // This reading comes before the box is ticked and is absent from the asserted text.
        broadcast(data.first, data.second to "hidden\r")
        (console.viewOf(R.id.chkShowSpecialChars) as CheckBox).isChecked = true
        // Showing special characters suspends scanning; going back Home lifts it again.
        assertTrue(ScannerContext.suspendScan)
        // With the box ticked, tab, CR and 0x04 are shown as {TAB}, {CR} and {EOT}.
        broadcast(data.first, data.second to "A\tB\r\u0004")
        broadcast(SdkBroadcastConfig.getBatteryDataAction, SdkBroadcastConfig.GetBatteryVoltageData to "3900mV",
            SdkBroadcastConfig.GetBatteryPercentageData to "80%")
        val readCharge = string(R.string.gs_read_charge)
        // Read-charge responses {G2117/0} and {G2117/1} are shown as the fast and normal USB
        // charging texts; the Wake up response is shown as received.
        for ((name, response) in listOf(readCharge to "{G2117/0}", readCharge to "{G2117/1}", "Wake up" to "OK"))
            broadcast(SdkBroadcastConfig.getCommandCallBackAction, SdkBroadcastConfig.GetCommandDisplayName to name,
                SdkBroadcastConfig.GetCommandResponse to response)
        // Only the two battery lines are split by a newline; the other entries follow one another
        // with no separator.
        assertEquals("A{TAB}B{CR}{EOT}[Battery]Voltage:3900mV\n[Battery]Percentage:80%" +
            "$readCharge:${string(R.string.gs_usb_charge_fast)}$readCharge:${string(R.string.gs_usb_charge_normal)}Wake up:OK",
            console.text(R.id.txtReceiveData))

        host.show("Home")
        assertFalse(ScannerContext.suspendScan)
    }

    @Test
    fun chosenModelGivesTheConfigListItsBluetoothNameCommands() {
        val console = host.show("BluetoothScannerSettings")
        fun openGroup(which: Int) {
            // The item at position which is clicked in the group dialog that this button opens.
            console.click(R.id.btnStartScan)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, 0)
            idleMain()
        }
        // Group 3, item 1 picks a scanner model; group 0 then lists that model's commands,
        // beginning with the SPP and HID Bluetooth name ones.
        openGroup(3)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        openGroup(0)
        assertEquals(listOf(string(R.string.gs_set_sppbluetoothname), string(R.string.gs_set_hidbluetoothname)),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.take(2).map(CharSequence::toString))
    }

    @Test
    fun withoutABluetoothSessionTheConsoleWarnsAndCanBeLeft() {
        // With no Bluetooth session the console shows exactly one message, and Home still leads
        // back to the about page.
        stopScanner()
        host.show("BluetoothScannerSettings")
        assertEquals(1, shownMessages().size)
        host.show("Home")
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
    }
}
