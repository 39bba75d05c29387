/*
 * Runs the Bluetooth LE connection of a ScannerSession against Robolectric's shadow GATT. The test
 * builds the UART service and lets the device accept the connection. It then checks notification
 * setup, notifications arriving as data, and outgoing writes. It also checks the failures reported
 * when notification, the service or discovery fails, or when the device drops the link. Each
 * failure ends with connected, failed and disconnected events in that order and a closed GATT.
 * tearDown waits for the session's threads to end.
 */
package com.evrovan.scannersdk.session

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import com.evrovan.scannersdk.ScannerSession
import com.evrovan.scannersdk.awaitLinksEnded
import com.evrovan.scannersdk.broadcasts
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.waitFor
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothLeLinkTest {
    private lateinit var link: ScannerSession
    private lateinit var device: BluetoothDevice
    private lateinit var notifyChar: BluetoothGattCharacteristic
    private lateinit var uart: BluetoothGattService

    /**
     * Puts a 16-bit id into the Bluetooth base UUID, so fff1 becomes
     * 0000fff1-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    @Before
    fun setUp() {
        link = ScannerSession()
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
        // The scanner's UART service: notifications come on fff1, commands go to fff2
        notifyChar = BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, PERMISSION_READ)
        // 2902 is the client characteristic configuration descriptor, which is written to turn
        // notifications on.
        notifyChar.addDescriptor(BluetoothGattDescriptor(uuid("2902"), PERMISSION_READ or PERMISSION_WRITE))
        uart = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        uart.addCharacteristic(notifyChar)
        uart.addCharacteristic(BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, PERMISSION_WRITE))
    }

    /** The link ends itself, or was disconnected: its threads still finish within the test. */
    @After
    fun tearDown() = awaitLinksEnded()

    /** Connects through the session and lets the device accept the GATT connection. */
    private fun connect(allowNotification: Boolean, service: BluetoothGattService? = uart): BluetoothGatt {
        // The interceptor runs when the GATT connection is made, so the service and the
        // notification permission exist before discovery.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            if (service != null) shadowOf(gatt).addDiscoverableService(service)
            if (allowNotification) shadowOf(gatt).allowCharacteristicNotification(notifyChar)
        }
        link.session.connect()
        // The thread is read right after connect(). If it were not set yet, the !! would throw.
        val thread = link.service.mConnectThread!!
        // The connect thread has its GATT handle once it waits in its looper
        waitFor("GATT connect") {
            shadowOf(device).bluetoothGatts.isNotEmpty() &&
                thread.state in setOf(Thread.State.WAITING, Thread.State.TIMED_WAITING)
        }
        // The state change is simulated only after the wait, so the callback finds the connect
        // thread already holding its GATT.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // Exactly one GATT may be open here; a second connection would make single() fail.
        return shadowOf(device).bluetoothGatts.single()
    }

    /** Hands the device to the session as an LE scanner and connects. */
    private fun connectLe(allowNotification: Boolean = true, service: BluetoothGattService? = uart): BluetoothGatt {
        // Marking the device LE makes the session open a GATT connection. The SPP test leaves the
        // type unset and gets a socket instead.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        link.session.bluetoothDeviceToConnect = device
        return connect(allowNotification, service)
    }

    private fun assertFailedAndClosed(gatt: BluetoothGatt, message: String) {
        // Matched as the whole list, so connected must come first and nothing may follow
        // disconnected.
        waitFor("failure") { link.events == listOf("connected", "failed:$message", "disconnected") }
        assertTrue(shadowOf(gatt).isClosed)
    }

    @Test
    fun leScannerNotificationsArriveAndWritesCarryThePrefix() {
        val gatt = connectLe()
        waitFor("connected") { link.events == listOf("connected") }
        // The last bytes written are the enable-notification value, which shows the descriptor was
        // set.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)

        val scanned = "12345\n".toByteArray()
        notifyChar.value = scanned
        // The changed-characteristic callback is called by hand with the notified bytes.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notifyChar, scanned)
        // A bare LF arrives in the data as CRLF.
        waitFor("scanned line") { link.data.toString() == "12345\r\n" }
        assertEquals("12345\r\n", broadcasts(SdkBroadcastConfig.getDataAction).joinToString("") { it.getStringExtra("GetData")!! })

        link.session.sendData("{G1066}")
        // A braced command is written with ten zeros before it, while 0ABC is written unchanged.
        assertEquals("0000000000{G1066}", String(shadowOf(gatt).latestWrittenBytes))
        link.session.sendData("0ABC")
        assertEquals("0ABC", String(shadowOf(gatt).latestWrittenBytes))

        link.session.disconnect()
        waitFor("disconnected") { link.events == listOf("connected", "disconnected") }
        assertTrue(shadowOf(gatt).isClosed)
        // A command that comes after the link ended is dropped
        link.service.mConnectThread!!.sendCommand("{G1066}")
    }

    @Test
    fun refusedNotificationIsReportedAndEndsTheLink() {
        // No device handed over: the stored address is used, and type 3 asks for LE
        BluetoothReferences.selectedBluetoothDeviceAddress = device.address
        BluetoothReferences.selectedBluetoothDeviceType = 3
        val gatt = connect(allowNotification = false)
        // Notification on fff1 is not allowed this time, so enabling it fails after the link
        // reported connected.
        assertFailedAndClosed(gatt, "Config LE Notification failed!")
    }

    @Test
    fun deviceWithoutTheUartServiceIsReported() {
        // Only a service with a different UUID is offered, so the fff0 UART service is not found.
        val gatt = connectLe(service = BluetoothGattService(uuid("180f"), BluetoothGattService.SERVICE_TYPE_PRIMARY))
        assertFailedAndClosed(gatt, "LE UART service not found!")
    }

    @Test
    fun failedServiceDiscoveryIsReported() {
        val gatt = connectLe(service = null)
        // No service is added, and the failure is delivered by calling onServicesDiscovered
        // directly. 257 is the value of GATT_FAILURE carried into the message.
        shadowOf(gatt).gattCallback.onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE)
        assertFailedAndClosed(gatt, "LE service discovery failed: 257")
    }

    @Test
    fun linkDroppedByTheDeviceIsReported() {
        val gatt = connectLe()
        // A drop from the device side gives disconnected with no failed event, and the GATT is
        // still closed.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        waitFor("disconnected") { link.events == listOf("connected", "disconnected") }
        assertTrue(shadowOf(gatt).isClosed)
    }
}
