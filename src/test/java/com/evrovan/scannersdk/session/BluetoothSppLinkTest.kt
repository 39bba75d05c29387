package com.evrovan.scannersdk.session

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.awaitLinksEnded
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothSppLinkTest {
    private lateinit var service: BluetoothConnectService
    private lateinit var session: BluetoothConnectSession
    private val events = mutableListOf<String>()
    private val data = StringBuilder()

    @Before
    fun setUp() {
        SdkContext.initSdk(app)
        service = bindableService(BluetoothConnectService::class.java)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        session = BluetoothConnectSession(app)
        session.startSession()
        idleMain()
        session.setConnectListener(object : CommunicateListener {
            override fun onConnected() { events += "connected" }
            override fun onDisconnected() { events += "disconnected" }
            override fun onConnectFailure(errorMessage: String) { events += "failed:$errorMessage" }
            override fun onDataReceived(data: String) { this@BluetoothSppLinkTest.data.append(data) }
        })
    }

    /** The link ends itself, or was disconnected: its threads still finish within the test. */
    @After
    fun tearDown() = awaitLinksEnded()

    private fun device(bondState: Int): BluetoothDevice {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setBondState(bondState)
        return device
    }

    @Test
    fun scannerBytesArriveAsDataAndBroadcastAndCommandsGoOut() {
        session.bluetoothDeviceToConnect = device(BluetoothDevice.BOND_BONDED)
        session.connect()
        waitFor("connected") { events.contains("connected") }

        val socket = (service.mConnectThread as BluetoothSppConnectThread).mBluetoothSocket!!
        shadowOf(socket).inputStreamFeeder.write("12345\r\n".toByteArray())
        waitFor("scanned line") { data.toString() == "12345\r\n" }
        val broadcast = shadowOf(app).broadcastIntents.filter { it.action == SdkBroadcastConfig.getDataAction }
        assertEquals("12345\r\n", broadcast.joinToString("") { it.getStringExtra("GetData")!! })

        session.sendData("{G1066}")
        val sent = ByteArray(7)
        shadowOf(socket).outputStreamSink.read(sent)
        assertEquals("{G1066}", String(sent))

        session.disconnect()
        waitFor("disconnected") { events.contains("disconnected") }
    }

    @Test
    fun unpairedDeviceIsReported() {
        session.bluetoothDeviceToConnect = device(BluetoothDevice.BOND_NONE)
        session.connect()
        waitFor("failure") { events.contains("failed:Device is not paired yet") }
    }
}
