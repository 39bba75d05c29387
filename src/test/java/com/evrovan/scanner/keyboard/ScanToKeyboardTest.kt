/*
 * Each test first makes ScannerKeyboardService the input method of an EditText in a plain
 * activity, so that typed scans land in that field. A scanner is then connected as a user would
 * connect it: an SPP scanner through step 1's Next, an LE scanner from a QR code seen by the
 * capture activity's camera, or a USB scanner through the attach activity. Checks look at the
 * field, at data broadcasts, at notifications or at the bytes written back to the scanner.
 * Connecting and reading run off the main thread, so most checks poll with waitFor. tearDown stops
 * every scanner service and restores the keyboard and suspend flags that tests change by
 * broadcast.
 */
package com.evrovan.scanner.keyboard

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.hardware.Camera
import android.hardware.usb.UsbManager
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothBatteryMonitor
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.ui.activity.usb.UsbConnectActivity
import com.evrovan.scanner.ui.fragment.bluetooth.BluetoothScannerSettingsFragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.awaitLinksEnded
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.broadcasts
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.readAvailable
import com.evrovan.scannersdk.usbScanner
import com.evrovan.scannersdk.waitFor
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.renmemex.ui.settings.MainSettingsActivity
import com.zxing.activity.ZxingCaptureActivity
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Scans reach the focused field through the keyboard service, from scanners connected the way the
 * settings screens connect them; Robolectric's shadows play the scanners.
 */
@RunWith(RobolectricTestRunner::class)
class ScanToKeyboardTest {
    private lateinit var field: EditText
    private lateinit var host: MainSettingsActivity
    /**
     * Accumulates what is read from a scanner's output over several polls, so a whole command
     * sequence can be compared at once; the battery test clears it between its two phases.
     */
    private val sent = StringBuilder()
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        // Every test starts from no scanner type with wake-up and auto-charging off; a test that
        // needs them sets them again.
        ScannerContext.appSettings.setPrefScannerType(ScannerContext.SCANNER_TYPE_NONE)
        ScannerContext.appSettings.setPrefEnableAutoWakeUp(false)
        ScannerContext.appSettings.setPrefEnableBluetoothAutoCharging(false)
        shadowOf(adapter).setEnabled(true)
        // The keyboard service, typing into a focused field
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        field = EditText(activity)
        activity.setContentView(field)
        field.requestFocus()
        // The keyboard service is only created, not bound; startInput hands it the field's input
        // connection, which is where scans are typed.
        val keyboard = Robolectric.buildService(ScannerKeyboardService::class.java).create().get()
        val info = EditorInfo()
        (keyboard.onCreateInputMethodInterface() as InputMethod).startInput(field.onCreateInputConnection(info), info)
    }

    @After
    fun tearDown() {
        // Stops every scanner service and waits for the connection links to end before the next
        // test starts.
        KeyboardScannerManager.instance!!.stopAllScannerServices()
        awaitLinksEnded()
        ScannerContext.keyboardEnable = true
        ScannerContext.suspendScan = false
    }

    /**
     * Always bonds the device, sets its type and makes it the only bonded device, so any address
     * picked in step 1 counts as already paired.
     */
    private fun device(address: String = ADDRESS, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(device).setType(type)
        shadowOf(adapter).setBondedDevices(setOf(device))
        return device
    }

    private fun view(id: Int): View = host.findViewById(id)!!

    private fun shownFragment(): Fragment? = host.supportFragmentManager.findFragmentById(R.id.main_ui_content)

    /** Step 1 of the settings, with the scanner at this address picked from the device list. */
    private fun stepOneWithPickedScanner(): View {
        // A fresh host on each call; view and shownFragment always look at the latest one.
        host = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        host.onSwitchConfigFragment("ConfigBluetoothScannerStep1")
        idleMain()
        view(R.id.btnSelectDevice).performClick()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        // Answers the device list with ADDRESS, as the list activity would; Next becomes enabled
        // once the step treats the device as paired.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("Address", ADDRESS))
        val next = view(R.id.btnNextStep)
        waitFor("paired") { next.isEnabled }
        return next
    }

    /** Connects a paired SPP scanner from step 1's Next and returns its socket. */
    private fun connectSppScanner(): BluetoothSocket {
        // The service is made bindable before Next so the session can bind it; its connect thread
        // then holds the SPP socket the test feeds.
        val service = bindableService(BluetoothConnectService::class.java)
        device()
        stepOneWithPickedScanner().performClick()
        waitFor("connected", 10000) { shownFragment() is BluetoothScannerSettingsFragment }
        return (service.mConnectThread as BluetoothSppConnectThread).mBluetoothSocket!!
    }

    @Test
    fun pairedSppScannerConnectedFromStepOneTypesIntoTheField() {
        val socket = connectSppScanner()
        // Bytes written to the socket's input feeder are what the scanner sends; the line end is
        // typed along with the digits.
        shadowOf(socket).inputStreamFeeder.write("12345\r\n".toByteArray())
        waitFor("typed") { field.text.toString() == "12345\r\n" }
    }

    @Test
    fun disabledKeyboardOrSuspendedScanTypesNothing() {
        val socket = connectSppScanner()
        // Each scan is through once its line end is broadcast, after the keyboard had it
        val scan = { text: String ->
            val lines = broadcasts(SdkBroadcastConfig.getDataAction).size
            shadowOf(socket).inputStreamFeeder.write("$text\r\n".toByteArray())
            waitFor(text) { broadcasts(SdkBroadcastConfig.getDataAction).size == lines + text.length + 1 }
        }
        // The scan lambda waits until the data broadcasts grow by one per character plus one for
        // the line end: for 111 that is four more. The wait does not depend on the field, so it
        // also proves nothing was typed while the keyboard was disabled or the scan suspended.
        app.sendBroadcast(Intent(ScannerContext.ACTION_DISABLE_KEYBOARD))
        scan("111")
        app.sendBroadcast(Intent(ScannerContext.ACTION_ENABLE_KEYBOARD))
        app.sendBroadcast(Intent(ScannerContext.ACTION_GS_SUSPEND_SCAN))
        scan("222")
        app.sendBroadcast(Intent(ScannerContext.ACTION_GS_RESUME_SCAN))
        scan("333")
        // Only the scan sent after both re-enabling and resuming reaches the field.
        assertEquals("333\r\n", field.text.toString())
    }

    @Test
    fun scannersBatteryFrameIsShownAsANotificationNotTyped() {
        val socket = connectSppScanner()
        // A bracketed frame like this is handled as a battery report: it becomes a notification
        // showing percent and voltage, and only the line end after it is typed.
        shadowOf(socket).inputStreamFeeder.write("[G1066/3900mV/85%]\r\n".toByteArray())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("notification") { notifications.allNotifications.isNotEmpty() }
        val shown = notifications.allNotifications.single().extras
        assertEquals("Scanner battery", shown.getString(Notification.EXTRA_TITLE))
        assertEquals("85% (3900mV)", shown.getString(Notification.EXTRA_TEXT))
        waitFor("line end typed") { field.text.toString() == "\r\n" }
    }

    @Test
    fun failingConnectWarnsInStepOneOnlyAfterMoreThanFiveFailures() {
        bindableService(BluetoothConnectService::class.java)
        val device = device()
        val next = stepOneWithPickedScanner()
        // The scanner forgot the pairing: every attempt fails
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE)
        // On a device the step's receiver gets the activity, which has the app's theme
        host.baseContext.setTheme(R.style.AppTheme)
        next.performClick()
        // Counts the failure broadcasts sent so far by their action name.
        val failures = { shadowOf(app).broadcastIntents.count { it.action == "evrovan.intent.action.bluetooth.connectfail" } }
        // After each of the first six failures no alert may be showing, and the looper is advanced
        // by the reconnect delay so the next attempt starts; after the seventh, the not-paired
        // warning must be the latest dialog.
        for (attempt in 1..7) {
            waitFor("failure $attempt") { failures() == attempt }
            if (attempt < 7) {
                assertNull(ShadowDialog.getLatestDialog() as? AlertDialog)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeyboardScannerManager.RECONNECT_DELAY))
            }
        }
        val warning = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Device is not paired yet", (warning.findViewById(android.R.id.message) as TextView).text.toString())
    }

    @Test
    fun qrCodeSeenByTheCameraPairsThatLeScannerWhoseDataIsTyped() {
        val service = bindableService(BluetoothConnectService::class.java)
        val device = device("00:11:22:33:44:66", BluetoothDevice.DEVICE_TYPE_LE)
        host = Robolectric.buildActivity(MainSettingsActivity::class.java).setup().get()
        host.onSwitchConfigFragment("ConfigBluetoothScannerStep1")
        idleMain()
        view(R.id.btnSelectDeviceByQrCode).performClick()
        val request = shadowOf(host).nextStartedActivityForResult.intent
        val capture = Robolectric.buildActivity(ZxingCaptureActivity::class.java, request).setup().get()
        // The capture activity's private camera field is read by reflection to reach the shadow
        // camera whose preview callback the test drives.
        val camera = ZxingCaptureActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(capture) as Camera
        // A frame showing the LE scanner's address as a QR code goes through the capture
        // activity's own decoding.
        shadowOf(camera).invokePreviewCallback(qrFrame(device.address, camera.parameters.previewSize))
        // The capture activity's result code and intent are passed back to the step unchanged.
        shadowOf(host).receiveResult(request, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        val next = view(R.id.btnNextStep)
        waitFor("paired") { next.isEnabled }

        // Connected over GATT, the scanner's notification is typed
        val uart = uart()
        // Whenever the app opens GATT to this device, the shadow gatt gets the UART service and
        // allows notifications on fff1.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            shadowOf(gatt).addDiscoverableService(uart)
            shadowOf(gatt).allowCharacteristicNotification(uart.getCharacteristic(uuid("fff1")))
        }
        next.performClick()
        // The connection change is simulated only once a gatt exists and the connect thread is
        // waiting, so the callback does not arrive before the thread waits.
        waitFor("GATT connect") { shadowOf(device).bluetoothGatts.isNotEmpty() && service.mConnectThread!!.state == Thread.State.WAITING }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        waitFor("connected") { shownFragment() is BluetoothScannerSettingsFragment }
        val gatt = shadowOf(device).bluetoothGatts.single()
        val notify = gatt.getService(uuid("fff0")).getCharacteristic(uuid("fff1"))
        notify.value = "12345\r\n".toByteArray()
        // The notification callback is driven by hand with the scanned bytes, as if the scanner
        // had sent them on fff1.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, notify.value)
        waitFor("typed") { field.text.toString() == "12345\r\n" }
    }

    @Test
    fun usbScannerAttachedTypesAndTheFloatingButtonScans() {
        // Makes this keyboard the default input method, which the USB path needs before it starts.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD,
            "${app.packageName}/${ScannerKeyboardService::class.java.name}")
        ScannerContext.appSettings.setPrefScannerType(ScannerContext.SCANNER_TYPE_USB_HOST)
        UsbHostReferences.triggerMethod = 2
        // The scanner is attached with permission already granted, so the USB service can open it
        // when it is bound.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usbScanner(), true)
        // Android creates the services on binding; the USB one opens the attached scanner then
        val usb = bindableService(UsbHostService::class.java)
        val floating = bindableService(FloatingScanButtonService::class.java)

        // Launching the attach activity with the attach action starts the USB connection; its
        // connected broadcast has the same action as the Bluetooth one.
        Robolectric.buildActivity(UsbConnectActivity::class.java, Intent(UsbHostService.ACTION_USB_ATTACHED)).setup()
        waitFor("connected", 10000) { shadowOf(app).broadcastIntents.any { it.action == "evrovan.intent.action.bluetooth.connected" } }
        val connection = shadowOf(usb.connection!!)
        connection.writeIncomingData("12345\r\n".toByteArray())
        waitFor("typed") { field.text.toString() == "12345\r\n" }

        val out = connection.outgoingDataStream
        // The floating button is the only Button among the views added through the window manager;
        // clicking it writes {a} to the scanner.
        val button = Shadow.extract<ShadowWindowManagerImpl>(
            app.getSystemService(WindowManager::class.java)).views.filterIsInstance<Button>().single()
        button.performClick()
        assertEquals("{a}", out.readAvailable())
        // The USB session holds the same floating-button service that was bound earlier.
        assertEquals(floating, (KeyboardScannerManager.instance!!.connectingSession as UsbHostConnectSession).floatingScanButtonService)
    }

    @Test
    fun usbAttachRestartsNothingUnlessThisKeyboardIsDefaultWithAUsbScanner() {
        // Each attach activity is expected to finish at once: first because this keyboard is not
        // the default, then because the scanner type is Bluetooth.
        val attach = { Robolectric.buildActivity(UsbConnectActivity::class.java, Intent(UsbHostService.ACTION_USB_ATTACHED)).setup().get() }
        ScannerContext.appSettings.setPrefScannerType(ScannerContext.SCANNER_TYPE_USB_HOST)
        assertEquals(true, attach().isFinishing)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD,
            "${app.packageName}/${ScannerKeyboardService::class.java.name}")
        ScannerContext.appSettings.setPrefScannerType(ScannerContext.SCANNER_TYPE_BLUETOOTH)
        assertEquals(true, attach().isFinishing)
        // A short sleep and an idle give any background restart time to appear before checking
        // that no session was started.
        Thread.sleep(300)
        idleMain()
        assertNull(KeyboardScannerManager.instance!!.connectingSession)
    }

    @Test
    fun consoleSendsTypedAndListedCommandsAndShowsTheResponse() {
        val socket = connectSppScanner()
        val out = shadowOf(socket).outputStreamSink
        (view(R.id.txtCommand) as EditText).setText("{G1064}")
        // The typed command goes out after {1008}, 13 characters in all, so waiting for 13
        // available bytes waits for the whole write.
        view(R.id.btnSendContent).performClick()
        waitFor("typed command sent") { out.available() >= 13 }
        assertEquals("{1008}{G1064}", out.readAvailable())

        // Read commands, then "Read charge mode"
        view(R.id.btnStartScan).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        // Picking the third item of the support AlertDialog opens a framework AlertDialog of read
        // commands, whose fifth item is the charge-mode read.
        val list = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        list.performItemClick(null, 4, 0)
        // Reads the output until what was sent ends with the read command.
        waitFor("read command sent") { out.readAvailable().let { sent.append(it); sent.endsWith("{G2108?}") } }
        // The scanner's reply is shown in the console as the charge-mode label followed by the
        // fast-charge string.
        shadowOf(socket).inputStreamFeeder.write("{G2108/0}\r\n".toByteArray())
        val console = view(R.id.txtReceiveData) as EditText
        waitFor("response shown") { console.text.toString() == "Read charge mode:" + host.getString(R.string.gs_usb_charge_fast) }
        // Everything written since connecting, in order: the typed command and then what the
        // read-command path sent.
        assertEquals("{1008}{G1008}{G1009}{G2108?}", sent.toString())
    }

    @Test
    fun batteryMonitorSwitchesTheScannersChargingByThePhonesBattery() {
        // Auto-charging between 40 and 60 percent is set before connecting, and the monitor is
        // expected to be running once the scanner is connected.
        ScannerContext.appSettings.setPrefEnableBluetoothAutoCharging(true)
        ScannerContext.appSettings.setPrefBluetoothAutoChargingStartPercent(40)
        ScannerContext.appSettings.setPrefBluetoothAutoChargingStopPercent(60)
        val socket = connectSppScanner()
        val out = shadowOf(socket).outputStreamSink
        waitFor("monitor") { BluetoothBatteryMonitor.instance?.isMonitorWorking == true }

        // At 60 percent while charging, the monitor sends the stop command; at 40 percent while
        // discharging, the start command. sent is cleared between the two, so each phase is
        // compared on its own.
        battery(60, BatteryManager.BATTERY_STATUS_CHARGING)
        waitFor("charging stopped") { sent.append(out.readAvailable()); sent.toString() == "{G1008}{G2118/0}" }
        sent.setLength(0)
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING)
        waitFor("charging started") { sent.append(out.readAvailable()); sent.toString() == "{G1008}{G2118/1}" }
    }

    /**
     * With a scale of 100, the level reads directly as a percent.
     */
    private fun battery(percent: Int, status: Int) = app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, status))

    /**
     * Puts a 16-bit short UUID into the Bluetooth base UUID.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    /** The scanner's UART service: notifications come on fff1, commands go to fff2. */
    private fun uart() = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        val read = BluetoothGattCharacteristic.PERMISSION_READ
        addCharacteristic(BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, read))
        addCharacteristic(BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, read))
    }

    /** A camera preview frame (NV21) that shows a QR code of the text on white. */
    private fun qrFrame(text: String, size: Camera.Size): ByteArray {
        // NV21 has a full luma plane followed by a half-size chroma plane, so width*height*3/2
        // bytes; setting all of them to 0xFF makes the picture white.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 0xFF.toByte() }
        // The code is a square as tall as the preview, drawn at the top left in luma only: for a
        // 640x480 preview, module (x, y) is byte y*640+x, and a set module becomes black (0).
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height)
        for (y in 0 until code.height) for (x in 0 until code.width) {
            if (code.get(x, y)) frame[y * size.width + x] = 0
        }
        return frame
    }

    companion object {
        /**
         * The address device() and the device-list answer use unless a test passes another.
         */
        const val ADDRESS = "00:11:22:33:44:55"
    }
}
