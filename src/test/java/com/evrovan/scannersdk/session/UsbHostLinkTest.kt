/*
 * Tests the USB host link under Robolectric. A shadow USB device is attached, UsbHostService opens
 * it, and a UsbHostConnectSession bound to the services relays bytes in both directions. Each test
 * collects what the listener hears in the class's fields. It checks that scanned bytes reach the
 * listener and the data broadcasts, that commands reach the device, and that detaching the device
 * or destroying the service lets go of the port. SdkContext.initSdk runs before each test.
 */
package com.evrovan.scannersdk.session

import android.app.PendingIntent
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbManager
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.broadcasts
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.readAvailable
import com.evrovan.scannersdk.startUsbSession
import com.evrovan.scannersdk.usbScanner
import com.evrovan.scannersdk.waitFor
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsbHostLinkTest {
    /**
     * JUnit makes a new instance for each test, so this buffer and the failure list start empty in
     * every test.
     */
    private val data = StringBuilder()
    private val failures = mutableListOf<String>()

    @Before
    fun setUp() {
        SdkContext.initSdk(app)
    }

    /**
     * Records only failures and received data, which are all these tests assert on.
     */
    private fun listenTo(session: UsbHostConnectSession) = session.setConnectListener(object : CommunicateListener {
        override fun onConnectFailure(errorMessage: String) { failures += errorMessage }
        override fun onDataReceived(data: String) { this@UsbHostLinkTest.data.append(data) }
    })

    @Test
    fun scannerBytesWrittenIntoTheConnectionArriveThroughTheSerialPort() {
        val (usb, session) = startUsbSession(usbScanner())
        listenTo(session)
        // connect is called only once the session reports the port open.
        waitFor("port open") { session.isConnected() }
        session.connect()
        // No ACTION_NO_USB broadcast means the service accepted the device.
        assertTrue(broadcasts(UsbHostService.ACTION_NO_USB).isEmpty())

        val connection = shadowOf(usb.connection!!)
        connection.writeIncomingData("12345\n".toByteArray())
        // The bytes "12345\n" arrive as "12345\r\n". The joined data broadcasts must carry the
        // same text.
        waitFor("scanned line") { data.toString() == "12345\r\n" }
        assertEquals("12345\r\n", broadcasts(SdkBroadcastConfig.getDataAction).joinToString("") { it.getStringExtra("GetData")!! })

        val out = connection.outgoingDataStream
        session.sendData("{G1066}")
        // The command's text reaches the OUT stream unchanged.
        assertEquals("{G1066}", out.readAvailable())

        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        idleMain()
        assertFalse(session.isConnected())
        assertEquals(1, broadcasts(UsbHostService.ACTION_USB_DISCONNECTED).size)
        // The port let go of the device: what is still written never reaches it
        usb.sendData(byteArrayOf(1))
        // Once the port is closed, reading the stream throws instead of returning the byte.
        assertThrows(IOException::class.java) { out.read() }
        // A detach is not reported to the listener as a connect failure.
        assertEquals(listOf<String>(), failures)
    }

    @Test
    fun unusableDevicesAreReported() {
        // A root hub alone is no scanner
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usbScanner(vendorId = 0x1D6B), true)
        // Creating the service alone is enough for it to judge the attached device.
        Robolectric.buildService(UsbHostService::class.java).create()
        assertEquals(1, broadcasts(UsbHostService.ACTION_NO_USB).size)

        // A device without a CDC data interface has no serial port; connecting reports it and ends the session
        val (_, session) = startUsbSession(usbScanner(interfaceClass = UsbConstants.USB_CLASS_HID))
        listenTo(session)
        waitFor("not supported") { broadcasts(UsbHostService.ACTION_USB_NOT_SUPPORTED).isNotEmpty() }
        session.connect()
        // The failure message is the one the session reports when its service is not running.
        assertEquals(listOf("UsbHost connection service not started yet!!"), failures)
        // Ending the session unbinds both of its services, the USB host service and the floating
        // button service.
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)

        // Connecting before the services are bound is reported the same way and ends the session
        val early = UsbHostConnectSession(app)
        early.startSession()
        listenTo(early)
        early.connect()
        // The early connect adds a second failure, and its session unbinds two more connections,
        // four in all.
        assertEquals(2, failures.size)
        assertEquals(4, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun scannerIsOpenedOnceTheUserAllowsItAndLetGoWithTheService() {
        val usbManager = shadowOf(app.getSystemService(UsbManager::class.java))
        // The device is attached without permission, so creating the service leaves the connection
        // null.
        usbManager.addOrUpdateUsbDevice(usbScanner(), false)
        val service = Robolectric.buildService(UsbHostService::class.java).create()
        val usb = service.get()
        assertNull(usb.connection)
        // The user grants the permission asked for
        usbManager.addOrUpdateUsbDevice(usb.device, true)
        // FLAG_NO_CREATE returns only an existing PendingIntent, so the !! fails unless the
        // service asked for permission with this action.
        PendingIntent.getBroadcast(app, 0, Intent("com.android.example.USB_PERMISSION"), PendingIntent.FLAG_NO_CREATE)!!
            .send(app, 0, Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true))
        // Sending it with EXTRA_PERMISSION_GRANTED set to true stands for the user's grant. The
        // port then opens off the main thread.
        waitFor("port open") { usb.isRunning() }

        // Destroyed, the service lets go of the port and hears no more of the device
        val out = shadowOf(usb.connection!!).outgoingDataStream
        // After destroy, writes no longer reach the device's stream.
        service.destroy()
        usb.sendData(byteArrayOf(1))
        assertThrows(IOException::class.java) { out.read() }
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        idleMain()
        // No disconnected broadcast follows, so the destroyed service no longer hears the detach.
        assertTrue(broadcasts(UsbHostService.ACTION_USB_DISCONNECTED).isEmpty())
    }
}
