/*
 * Drives the first Bluetooth setup step of the settings host under Robolectric: turning the
 * adapter on, picking a scanner from the device list, by fast connect or by QR code, and moving on
 * once connected. Each test reaches the step through the lazily built host and answers, with the
 * host's shadow, the activity the step started for a result. It then checks button states, stored
 * settings and the dialog messages that are showing. Broadcasts sent through the app stand in for
 * the connect service's reports and the system's bond changes. Teardown stops the scanner before
 * clearing the shared preferences and statics, so no connection or polling task reaches the next
 * test.
 */
package com.evrovan.scanner.bluetooth

import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothConstant
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothDeviceListActivity
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothFastConnectActivity
import com.evrovan.scanner.ui.fragment.bluetooth.BluetoothScannerSettingsFragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.BluetoothSettings
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import com.zxing.activity.ZxingCaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothStep1Test {
    /**
     * Built on first use, so the host activity is only created inside a test, after setUp has
     * cleared the stored settings.
     */
    private val host by lazy { settingsHost() }
    /**
     * Resolved once and kept, so it refers to the step shown at first use; a later show call, as
     * in the QR part, is held in its own variable.
     */
    private val step by lazy { host.show("ConfigBluetoothScannerStep1") }

    @Before
    fun setUp() = resetAppState()

    @After
    fun tearDown() {
        // The scanner is stopped while its session and state are still in place; only then are
        // preferences and statics cleared.
        stopScanner()
        resetAppState()
    }

    /**
     * Plays the system's bond-state broadcast with the previous state as well as the new one,
     * since a refused pairing is told by going from bonding back to none. idleMain then runs the
     * receiver before the test looks at dialogs.
     */
    private fun bondChanged(device: BluetoothDevice, previous: Int, state: Int) {
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state))
        idleMain()
    }

    /**
     * Sends the failure broadcast the given number of times with the same error text and does not
     * idle the main looper, so callers idle once after queuing all of them.
     */
    private fun connectFailed(times: Int, message: String) = repeat(times) {
        app.sendBroadcast(Intent(BluetoothConstant.ConnectFailAction).putExtra("ERRORMESSAGE", message))
    }

    /**
     * Pairing is over when the pairing progress message is no longer among the showing dialogs,
     * however it ended: success, refusal or timeout.
     */
    private fun waitPairingOver() = waitFor("pairing wait over") { string(R.string.gs_bluetooth_pairing) !in shownMessages() }

    @Test
    fun turnOnPickFromListAndNextMovesOnOnceConnected() {
        // Before Bluetooth is on, the turn-on button is usable; clicking it starts the system's
        // enable request for a result.
        assertTrue(step.viewOf(R.id.btnTurnBluetooth).isEnabled)
        step.click(R.id.btnTurnBluetooth)
        // The shadow adapter is switched on before the result is answered, so the step finds
        // Bluetooth on when it handles RESULT_OK.
        shadowOf(adapter).setEnabled(true)
        // answer returns the intent the step had started, which here must be the system's request
        // to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.answer(RESULT_OK).action)
        assertFalse(step.viewOf(R.id.btnTurnBluetooth).isEnabled)
        assertEquals(string(R.string.B_HadTurnOn), step.text(R.id.btnTurnBluetooth))

        // The scanner is already bonded, so the pairing wait ends without any bond broadcast from
        // the test.
        device(bondState = BluetoothDevice.BOND_BONDED)
        step.click(R.id.btnSelectDevice)
        val list = host.answer(RESULT_OK, Intent().putExtra("Address", SCANNER_ADDRESS))
        assertEquals(BluetoothDeviceListActivity::class.java.name, list.component!!.className)
        waitPairingOver()
        assertTrue(step.viewOf(R.id.btnNextStep).isEnabled)
        assertEquals(string(R.string.B_HadSelect), step.text(R.id.btnSelectDevice))
        assertEquals(SCANNER_ADDRESS, BluetoothSettings.selectedScannerAddress)

        // The connect service is made bindable before Next is clicked, so the session it starts
        // has a service to bind.
        bindableService(BluetoothConnectService::class.java)
        step.click(R.id.btnNextStep)
        // Next starts a Bluetooth connect session, stores Bluetooth as the scanner type and shows
        // the connecting progress message.
        assertTrue(KeyboardScannerManager.instance!!.connectingSession is BluetoothConnectSession)
        assertEquals(ScannerContext.SCANNER_TYPE_BLUETOOTH, ScannerContext.appSettings.getPrefScannerType())
        assertTrue(string(R.string.gs_bluetooth_connecting) in shownMessages())
        // The connected broadcast stands in for the service's report; the host then moves to the
        // scanner settings and the progress dialog is gone.
        app.sendBroadcast(Intent(BluetoothConstant.ConnectedAction))
        waitFor("scanner settings") { host.shown is BluetoothScannerSettingsFragment }
        assertFalse(string(R.string.gs_bluetooth_connecting) in shownMessages())
    }

    @Test
    fun fastConnectAndQrCodeResultsArePaired() {
        shadowOf(adapter).setEnabled(true)
        device(bondState = BluetoothDevice.BOND_BONDED)
        step.click(R.id.btnFastConnect)
        val fast = host.answer(RESULT_OK, Intent().putExtra("Address", SCANNER_ADDRESS))
        assertEquals(BluetoothFastConnectActivity::class.java.name, fast.component!!.className)
        waitPairingOver()
        assertTrue(step.viewOf(R.id.btnNextStep).isEnabled)
        assertEquals(string(R.string.B_HadSelect), step.text(R.id.btnFastConnect))
        // The bonded device was given no type on its shadow, and the step stores it as an SPP
        // scanner.
        assertEquals(BluetoothConsts.SCANNER_TYPE_SPP, BluetoothReferences.selectedBluetoothDeviceType)

        // A code naming an LE scanner: paired at once and kept as an LE one
        val other = host.show("ConfigBluetoothScannerStep1")
        val address = "66:77:88:99:AA:BB"
        // This device is made LE and is left unbonded before the QR result is answered, which is
        // what makes the step store it as BLE.
        shadowOf(device(address)).setType(BluetoothDevice.DEVICE_TYPE_LE)
        other.click(R.id.btnSelectDeviceByQrCode)
        // The capture activity answers with the scanned text under the result extra, here the LE
        // scanner's address.
        val qr = host.answer(RESULT_OK, Intent().putExtra("result", address))
        assertEquals(ZxingCaptureActivity::class.java.name, qr.component!!.className)
        waitPairingOver()
        assertTrue(other.viewOf(R.id.btnNextStep).isEnabled)
        assertEquals(address, BluetoothSettings.selectedScannerAddress)
        assertEquals(BluetoothConsts.SCANNER_TYPE_BLE, BluetoothReferences.selectedBluetoothDeviceType)
    }

    @Test
    fun connectFailuresWarnOnceFromTheSeventh() {
        shadowOf(adapter).setEnabled(true)
        device(bondState = BluetoothDevice.BOND_BONDED)
        step.click(R.id.btnSelectDevice)
        host.answer(RESULT_OK, Intent().putExtra("Address", SCANNER_ADDRESS))
        waitPairingOver()
        bindableService(BluetoothConnectService::class.java)
        // The failures are queued before the service connects, so they come before the real outcome
        step.viewOf(R.id.btnNextStep).performClick()
        // Six failures in a row bring no timeout warning and leave the connecting flag off.
        connectFailed(6, "socket closed or timeout")
        idleMain()
        assertFalse(string(R.string.connect_to_device_timeout) in shownMessages())
        assertFalse(ScannerContext.isConnectingDevice)
        // Two more, eight in all: exactly one timeout warning is showing, with no other dialog,
        // and the connecting flag is set.
        connectFailed(2, "socket closed or timeout")
        idleMain()
        assertEquals(listOf(string(R.string.connect_to_device_timeout)), shownMessages())
        assertTrue(ScannerContext.isConnectingDevice)
    }

    @Test
    fun pairingFailureAndSilenceAreWarned() {
        shadowOf(adapter).setEnabled(true)
        val scanner = device()
        // With createBond reported as started, the step waits for bond broadcasts instead of
        // failing at once.
        shadowOf(scanner).setCreatedBond(true)
        step.click(R.id.btnSelectDevice)
        host.answer(RESULT_OK, Intent().putExtra("Address", SCANNER_ADDRESS))
        // A refused pairing goes from bonding back to none, and is told at once
        bondChanged(scanner, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        assertTrue(string(R.string.gs_bluetooth_pairing_failed) in shownMessages())
        waitPairingOver()
        // After a refusal the device can be picked again, while Next stays off.
        assertTrue(step.viewOf(R.id.btnSelectDevice).isEnabled)
        assertFalse(step.viewOf(R.id.btnNextStep).isEnabled)
        assertEquals(listOf(string(R.string.gs_bluetooth_pairing_failed)), shownMessages())

        // No answer to the bond request: the wait gives up after 30 s
        step.click(R.id.btnSelectDevice)
        host.answer(RESULT_OK, Intent().putExtra("Address", SCANNER_ADDRESS))
        // The test gets no bond broadcast here, so the step's own 30 s wait must run out; the
        // limit of 40000 given to waitFor is above it.
        waitFor("pairing timeout", 40000) { string(R.string.gs_bluetooth_pairing_timeout) in shownMessages() }
        assertFalse(step.viewOf(R.id.btnNextStep).isEnabled)
    }
}
