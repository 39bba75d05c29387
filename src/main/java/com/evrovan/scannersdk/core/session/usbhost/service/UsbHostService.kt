/*
 * Runs a bound Android service that picks an attached USB device, opens it as a serial port and
 * feeds every received byte into a BaseCommController's data process unit. onCreate registers
 * usbReceiver, selects a device, then either asks the user for permission or opens the device and
 * starts ConnectionThread. The receiver repeats that open once permission is granted.
 * ConnectionThread configures the port and reports the outcome as exactly one broadcast. The
 * fields device, connection, serialPort and serialPortConnected are shared by onCreate, the
 * receiver, ConnectionThread and onDestroy. setCommController must be called before data arrives,
 * or the incoming bytes are dropped.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.os.Binder
import android.os.IBinder

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.session.usbhost.connect.usbserial.CDCSerialDevice
import com.evrovan.scannersdk.core.session.usbhost.connect.usbserial.UsbSerialDevice
import com.evrovan.scannersdk.core.session.usbhost.connect.usbserial.UsbSerialInterface

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class UsbHostService : BasicService() {
    val binder = UsbHostServiceBinder()

    /**
     * Local binder: its service getter returns this very instance, which UsbHostServiceConnection
     * casts to reach the service's methods.
     */
    inner class UsbHostServiceBinder : Binder() {
        val service: UsbHostService
            get() = this@UsbHostService
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * Holds this service once onCreate runs; ConnectionThread uses it to send its result
     * broadcasts.
     */
    var context: Context? = null
    override fun onCreate() {
        context = this
        serialPortConnected = false
        SERVICE_CONNECTED = true

        usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // The receiver is registered before the device search and permission request, so the
        // permission reply and any attach or detach events reach it.
        setFilter()

        // Leaves device null when nothing fits, and ConnectionThread then returns without doing
        // anything.
        findSerialPortDevice()
        // A device the user has not allowed yet cannot be opened: permission is asked for, and the
        // receiver opens the device once it is granted.
        if (device != null && !usbManager!!.hasPermission(device)) {
            requestUserPermission()
            return
        }
        // Connection thread to open the port and register the callbacks
        connection = usbManager!!.openDevice(device)
        // Opening and configuring the port happen off the main thread; as a daemon, the thread
        // does not keep the process alive.
        val connectionThread: ConnectionThread = ConnectionThread()
        connectionThread.isDaemon = true
        connectionThread.start()
    }

    override fun isRunning(): Boolean {
        // True only after ConnectionThread opened the port and until a detach or onDestroy clears
        // the flag.
        return serialPort != null && serialPortConnected
    }

    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int
    ): Int {
        // The system will not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    /*
   * Writes data through the serial port
   */
    override fun sendData(bytes: ByteArray): Boolean {
        // false means there is no port; true only means the bytes were handed to the port, not
        // that the write succeeded.
        if (serialPort != null) serialPort!!.write(bytes) else return false
        return true
    }

    override fun sendData(text: String): Boolean {
        // Text is encoded as UTF-8 first, so "ab" becomes two bytes.
        return sendData(text.toByteArray(Charsets.UTF_8))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is disposed before the port closes.
        mCommController?.dispose()
        // The port (which closes the device connection), or else the connection, and the receiver
        // go with the service.
        if (serialPortConnected) serialPort!!.close() else connection?.close()
        serialPortConnected = false
        unregisterReceiver(usbReceiver)

        // Cleared last, so the static flag stays true until cleanup is done.
        SERVICE_CONNECTED = false
    }

    /**
     * Its dataProcessUnit receives every byte read from the port; until this is set, incoming
     * bytes are discarded.
     */
    fun setCommController(commController: BaseCommController) {
        mCommController = commController
    }

    /**
     * A simple thread to open a serial port away from the UI thread.
     */
    inner class ConnectionThread : Thread() {

        override fun run() {
            if (device == null) return

            // A null result here is reported as ACTION_USB_NOT_SUPPORTED.
            serialPort =
                UsbSerialDevice.createUsbSerialDevice(
                    device!!,
                    connection!!
                )
            if (serialPort != null) {
                if (serialPort!!.open()) {
                    // Set right after open and before setup; isRunning, onDestroy and the detach
                    // handler all key off this flag.
                    serialPortConnected = true
                    // Line settings are BAUD_RATE (9600), 8 data bits, 1 stop bit, no parity and
                    // no flow control.
                    serialPort!!.setBaudRate(BAUD_RATE)
                    serialPort!!.setDataBits(UsbSerialInterface.DATA_BITS_8)
                    serialPort!!.setStopBits(UsbSerialInterface.STOP_BITS_1)
                    serialPort!!.setParity(UsbSerialInterface.PARITY_NONE)
                    serialPort!!.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF)
                    // Registers mCallback for incoming data; the CTS and DSR callbacks that follow
                    // ignore every change.
                    serialPort!!.read(mCallback)
                    serialPort!!.getCTS(ctsCallback)
                    serialPort!!.getDSR(dsrCallback)
                    /**
                     * Everything went as expected. Broadcast that the port is ready
                     */
                    val intent = Intent(ACTION_USB_READY)
                    context!!.sendBroadcast(intent)
                } else {
                    /**
                     * Serial port could not be opened, maybe an I/O error or if CDC driver was chosen, it does not really fit
                     */
                    if (serialPort is CDCSerialDevice) {
                        val intent = Intent(ACTION_CDC_DRIVER_NOT_WORKING)
                        context!!.sendBroadcast(intent)
                    } else {
                        val intent = Intent(ACTION_USB_DEVICE_NOT_WORKING)
                        context!!.sendBroadcast(intent)
                    }
                }
            } else {
                val intent = Intent(ACTION_USB_NOT_SUPPORTED)
                context!!.sendBroadcast(intent)
            }
        }
    }

    private val mCallback = object : UsbSerialInterface.UsbReadCallback {
        override fun onReceivedData(bytes: ByteArray?) {
            try {
                val data = String(bytes!!, Charset.forName("UTF-8"))

                // Bytes are queued one at a time in arrival order; with no controller or no unit,
                // the whole chunk is dropped.
                if (mCommController?.dataProcessUnit != null) {

                    for (aByte in bytes) {
                        mCommController?.dataProcessUnit!!.queue(aByte)
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    private val ctsCallback = CtsCallback()
    private val dsrCallback = DsrCallback()
    var usbManager: UsbManager? = null
    var serialPort: UsbSerialDevice? = null

    var device: UsbDevice? = null
    var connection: UsbDeviceConnection? = null
    /**
     * Chooses the first device that passes the test: its vendor id is neither 0x1D6B nor 0x05C6,
     * and its product id is none of 0x0001, 0x0002, 0x0003 or 0x904C. For example, VID 0x1234 with
     * PID 0x0002 is skipped on its product id alone.
     */
    private fun findSerialPortDevice() {
        val usbDevices = usbManager!!.deviceList
        if (!usbDevices.isEmpty()) {
            // Stays true while no device has been chosen.
            var keep = true
            for ((_, value) in usbDevices) {
                this.device = value
                val deviceVID: Int = this.device!!.vendorId
                val devicePID: Int = this.device!!.productId
                if (deviceVID != 0x1D6B && devicePID != 0x0001 && devicePID != 0x0002 && devicePID != 0x0003 && deviceVID != 0x05C6 && devicePID != 0x904C) {
                    keep = false
                } else {
                    // A rejected device is cleared, so a loop that ends without a match leaves
                    // device null.
                    connection = null
                    this.device = null
                }
                if (!keep) break
            }
            // Broadcast when every device was rejected; with an empty device list, device keeps
            // whatever value it had before.
            if (keep) {
                val intent = Intent(ACTION_NO_USB)
                sendBroadcast(intent)
            }
        } else {
            // There is no USB devices attached
            val intent = Intent(ACTION_NO_USB)
            sendBroadcast(intent)
        }
    }

    /*
            * Request user permission. The response will be received in the BroadcastReceiver
            */
    private fun requestUserPermission() {
        // The reply arrives as an ACTION_USB_PERMISSION broadcast carrying
        // EXTRA_PERMISSION_GRANTED, which usbReceiver reads.
        val mPendingIntent: PendingIntent =
            PendingIntent.getBroadcast(this, 0, Intent(ACTION_USB_PERMISSION), 0)
        usbManager!!.requestPermission(device, mPendingIntent)
    }

    private val usbReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            if (intent.action == ACTION_USB_PERMISSION) {
                val granted: Boolean =
                    intent.extras!!.getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED)
                if (granted) {
                    // User accepted our USB connection. Try to open the device as a serial port
                    val grantedIntent: Intent = Intent(ACTION_USB_PERMISSION_GRANTED)
                    context.sendBroadcast(grantedIntent)
                    // Same open-and-connect path that onCreate takes when permission already
                    // exists.
                    connection = usbManager!!.openDevice(device)
                    val connectionThread: ConnectionThread = ConnectionThread()
                    connectionThread.isDaemon = true
                    connectionThread.start()
                } else {
                    // User did not accept our USB connection
                    val notGrantedIntent: Intent = Intent(ACTION_USB_PERMISSION_NOT_GRANTED)
                    context.sendBroadcast(notGrantedIntent)
                }
            } else if (intent.action == ACTION_USB_ATTACHED) {
                // findSerialPortDevice only selects a device, or broadcasts ACTION_NO_USB; it
                // neither asks for permission nor starts ConnectionThread.
                if (!serialPortConnected) findSerialPortDevice() // A USB device has been attached. Try to open it as a Serial port
            } else if (intent.action == ACTION_USB_DETACHED) {
                // Usb device was disconnected
                val disconnectedIntent: Intent = Intent(ACTION_USB_DISCONNECTED)
                context.sendBroadcast(disconnectedIntent)
                // The open port is closed whichever device was removed; clearing the flag lets the
                // next attach event search again.
                if (serialPortConnected) {
                    serialPort!!.close()
                }
                serialPortConnected = false
            }
        }
    }

    companion object {
        /**
         * Static flag that is true from onCreate to onDestroy, so it can be read without binding.
         */
        var SERVICE_CONNECTED = false
        val MESSAGE_FROM_SERIAL_PORT = 0
        val ACTION_USB_READY = "com.evrovan.usbservice.USB_READY"
        val ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED"
        val ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED"
        val ACTION_USB_NOT_SUPPORTED = "com.evrovan.usbservice.USB_NOT_SUPPORTED"
        val ACTION_NO_USB = "com.evrovan.usbservice.NO_USB"
        val ACTION_USB_PERMISSION_GRANTED = "com.evrovan.usbservice.USB_PERMISSION_GRANTED"

        val ACTION_USB_PERMISSION_NOT_GRANTED =
            "com.evrovan.usbservice.USB_PERMISSION_NOT_GRANTED"
        val ACTION_USB_DISCONNECTED = "com.evrovan.usbservice.USB_DISCONNECTED"
        val ACTION_CDC_DRIVER_NOT_WORKING =
            "com.evrovan.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING"
        val ACTION_USB_DEVICE_NOT_WORKING =
            "com.evrovan.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING"
        val CTS_CHANGE = 1
        val DSR_CHANGE = 2
        /**
         * Used both by the PendingIntent in requestUserPermission and by the filter in setFilter,
         * which routes the permission reply to usbReceiver.
         */
        private val ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION"
        /**
         * Applied by ConnectionThread each time a port is opened.
         */
        private val BAUD_RATE = 9600 // BaudRate. Change this value if you need
    }

    var serialPortConnected: Boolean = false

    /**
     * Called once in onCreate; onDestroy unregisters the receiver, so each registration has a
     * matching removal.
     */
    private fun setFilter() {
        val filter = IntentFilter()
        filter.addAction(ACTION_USB_PERMISSION)
        filter.addAction(ACTION_USB_DETACHED)
        filter.addAction(ACTION_USB_ATTACHED)
        registerReceiver(usbReceiver, filter)
    }
}
