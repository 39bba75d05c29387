package com.evrovan.scannersdk

import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Looper
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.ConnectThread
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppDataReceiveThread
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import java.io.InputStream
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Creates the service and hands its binder to whoever binds it, as Android would.
 */
fun <S : Service> bindableService(serviceClass: Class<S>): S {
    val service = Robolectric.buildService(serviceClass).create().get()
    val intent = Intent(app, serviceClass)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(app, serviceClass), service.onBind(intent))
    return service
}

fun idleMain() {
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs the main looper, its clock keeping pace, until the condition holds; background threads keep
 * running meanwhile.
 */
fun waitFor(what: String, timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("Timed out waiting for $what")
}

/**
 * Waits until the stopped links' threads and pending 3 s command checks are over, then runs what
 * they posted to the main looper. Left running, they post into the next test while Robolectric
 * sets it up, before it has an ActivityThread.
 */
fun awaitLinksEnded() {
    waitFor("links ended", 10000) {
        Thread.getAllStackTraces().none { (thread, stack) ->
            val pendingTimer = thread.state == Thread.State.TIMED_WAITING &&
                stack.firstOrNull { it.className != "java.lang.Object" }?.className == "java.util.TimerThread"
            thread is ConnectThread || thread is BluetoothSppDataReceiveThread || pendingTimer ||
                stack.any { it.className.startsWith(BasicService::class.java.name) }
        }
    }
    idleMain()
}

fun broadcasts(action: String): List<Intent> = shadowOf(app).broadcastIntents.filter { it.action == action }

/** Whatever is waiting in the stream, without blocking. */
fun InputStream.readAvailable(): String = String(readNBytes(available()))

/**
 * A USB scanner with one interface of the given class: a bulk IN endpoint that hands over one byte
 * a packet and a bulk OUT endpoint.
 */
fun usbScanner(vendorId: Int = 0x1234, interfaceClass: Int = UsbConstants.USB_CLASS_CDC_DATA): UsbDevice {
    val bulk = UsbConstants.USB_ENDPOINT_XFER_BULK
    val data = UsbInterface(0, 0, "data", interfaceClass, 0, 0)
    data.setEndpoints(arrayOf(UsbEndpoint(UsbConstants.USB_DIR_IN or 1, bulk, 1, 0), UsbEndpoint(2, bulk, 64, 0)))
    val config = UsbConfiguration(1, "config", 0, 50)
    config.setInterfaces(arrayOf(data))
    val serial = object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "1" }
    return UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 0x5678, 0, 0, 0, "maker", "scanner", "1.0",
        arrayOf(config), "1", false, false, false, false, false).build(serial)
}

/**
 * Attaches the device, creates the USB host service (it opens the device as it is created) and the
 * floating button service, and starts a session bound to both.
 */
fun startUsbSession(device: UsbDevice): Pair<UsbHostService, UsbHostConnectSession> {
    shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
    val usb = bindableService(UsbHostService::class.java)
    bindableService(FloatingScanButtonService::class.java)
    val session = UsbHostConnectSession(app)
    session.startSession()
    idleMain()
    return usb to session
}

/**
 * A Bluetooth session started as the app starts it, after the SDK, with its service bound and the
 * adapter on; its listener calls land in [data] and [events].
 */
open class ScannerSession {
    val data = StringBuilder()
    val events = mutableListOf<String>()
    val service: BluetoothConnectService
    val session: BluetoothConnectSession

    init {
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
            override fun onDataReceived(data: String) { this@ScannerSession.data.append(data) }
            override fun onBatteryDataReceived(voltage: String, percentage: String) { events += "battery:$voltage:$percentage" }
            override fun onCommandCallback(name: String, data: String) { events += "callback:$name:$data" }
            override fun onCommandNoResponse(errorMessage: String) { events += "noResponse" }
        })
    }
}

/**
 * A session connected over SPP to a paired scanner, as the app makes it: [feed] plays the
 * scanner's bytes and [sent] is all the app has sent so far.
 */
class ScannerLink : ScannerSession() {
    private val out = StringBuilder()
    private val socket: BluetoothSocket

    init {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        session.bluetoothDeviceToConnect = device
        session.connect()
        waitFor("connected") { "connected" in events }
        socket = (service.mConnectThread as BluetoothSppConnectThread).mBluetoothSocket!!
    }

    fun feed(bytes: ByteArray) = shadowOf(socket).inputStreamFeeder.write(bytes)

    fun feed(text: String) = feed(text.toByteArray())

    fun sent(): String = out.append(shadowOf(socket).outputStreamSink.readAvailable()).toString()

    fun close() {
        session.disconnect()
        session.endSession()
        awaitLinksEnded()
    }
}
