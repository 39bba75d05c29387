/*
 * Checks that the stored scanner model decides which command texts are built, and that unknown
 * command ids and list types are rejected with their messages. The probe command records which
 * model init ran. Picking an item in the model dialog changes what every command built afterwards
 * gets.
 */
package com.evrovan.scannersdk.command

import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.commandgroup.CommandGroup
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.ModelSelectDialog
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ScannerModelTest {
    @Before
    fun setUp() {
        SdkContext.initSdk(app)
    }

    /** Every command's M300 and M500 texts are alike, so this one tells which of the two ran. */
    private class Probe : ScannerCommand(app) {
        override fun initDisplayName() {}
        override fun initM300() { commandText = "M300" }
        override fun initM500() { commandText = "M500" }
    }

    @Test
    fun modelChoiceChangesTheCommandText() {
        // Right after initSdk, a new command is built with its M300 text.
        assertEquals("M300", Probe().commandText)
        ModelSelectDialog(app).show()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // Each command reads the model when it is built, so a new Probe sees the choice just made.
        assertEquals("M500", Probe().commandText)
        // Under the model picked as item 1, command 103 of list 2 carries {G1066}.
        assertEquals("{G1066}", CommandGroup(app, 2).getCommand(103).commandText)

        ModelSelectDialog(app).show()
        // The dialog marks the stored model, item 1, as checked.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().listView.checkedItemPosition)
        ScannerModelData.saveModel(app, 2)
        // After model 2 is saved directly through ScannerModelData, command 103 is built with an
        // empty text.
        assertEquals("", CommandGroup(app, 2).getCommand(103).commandText)
    }

    @Test
    fun unknownCommandIdsAndListTypesThrow() {
        val controller = CommandController(BluetoothConnectSession(app))
        // Ids 10, 108 and 1017 fail as invalid command ids, while 3 is reported as an invalid
        // command type.
        val messages = listOf(10, 108, 1017, 3).map { id ->
            assertThrows(Exception::class.java) { controller.sendCommand(app, id) }.message
        }
        val invalidId = "Invalid scanner command Id"
        assertEquals(listOf("$invalidId 10", "$invalidId 108", "$invalidId 1017", "Invalid Command Type 3"), messages)
    }
}
