/*
 * Runs the classic Bluetooth SPP connection of a ScannerSession over Robolectric's shadow socket.
 * Bytes written into the socket's input come out as link data and data broadcasts, and sendData
 * writes to the socket's output. A device that is not bonded is reported as not paired instead of
 * being connected. tearDown waits for the session's threads to end.
 */
package com.evrovan.scannersdk.session

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.ScannerSession
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.awaitLinksEnded
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothSppLinkTest {
    private lateinit var link: ScannerSession

    @Before
    fun setUp() {
        link = ScannerSession()
    }

    /** The link ends itself, or was disconnected: its threads still finish within the test. */
    @After
    fun tearDown() = awaitLinksEnded()

    private fun device(bondState: Int): BluetoothDevice {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // Only the bond state differs between the tests; the address is fixed.
        shadowOf(device).setBondState(bondState)
        return device
    }

    @Test
    fun scannerBytesArriveAsDataAndBroadcastAndCommandsGoOut() {
        link.session.bluetoothDeviceToConnect = device(BluetoothDevice.BOND_BONDED)
        link.session.connect()
        waitFor("connected") { link.events.contains("connected") }

        // The socket is taken from the connect thread. The cast holds here because the device type
        // is left unset, not LE.
        val socket = (link.service.mConnectThread as BluetoothSppConnectThread).mBluetoothSocket!!
        shadowOf(socket).inputStreamFeeder.write("12345\r\n".toByteArray())
        waitFor("scanned line") { link.data.toString() == "12345\r\n" }
        // Joined over all data broadcasts, the GetData extra holds the same line.
        val broadcast = shadowOf(app).broadcastIntents.filter { it.action == SdkBroadcastConfig.getDataAction }
        assertEquals("12345\r\n", broadcast.joinToString("") { it.getStringExtra("GetData")!! })

        link.session.sendData("{G1066}")
        // Seven bytes is exactly the length of {G1066}: over SPP the command goes out with no
        // prefix, unlike on the LE link.
        val sent = ByteArray(7)
        shadowOf(socket).outputStreamSink.read(sent)
        assertEquals("{G1066}", String(sent))

        link.session.disconnect()
        waitFor("disconnected") { link.events.contains("disconnected") }
    }

    @Test
    fun unpairedDeviceIsReported() {
        link.session.bluetoothDeviceToConnect = device(BluetoothDevice.BOND_NONE)
        link.session.connect()
        // The failure text is matched exactly.
        waitFor("failure") { link.events.contains("failed:Device is not paired yet") }
        // With no device given nor stored there is nothing to connect
        assertFalse(link.service.connectDevice())
    }
}
