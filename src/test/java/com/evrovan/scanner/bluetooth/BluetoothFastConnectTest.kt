/*
 * Tests the fast-connect screen, which shows the phone's own Bluetooth address as a Code 128
 * barcode and a QR code. It also listens on a server socket for the scanner to connect. Every
 * started activity is kept in controllers and closed in tearDown, so no listening thread outlives
 * its test; threads finds such threads by scanning every thread's stack. decode reads the codes
 * back with ZXing, and enterAddress answers the dialogs shown when the adapter reports the
 * placeholder address.
 */
package com.evrovan.scanner.bluetooth

import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothServerSocket
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.ui.activity.bluetoothConnect.BluetoothFastConnectActivity
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.idleMain
import com.evrovan.scannersdk.waitFor
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BluetoothFastConnectTest {
    /**
     * The fixed address Android reports to apps in place of the real local one.
     */
    private val placeholder = "02:00:00:00:00:00"
    private val controllers = mutableListOf<ActivityController<BluetoothFastConnectActivity>>()
    private val settings get() = ScannerContext.appSettings

    @Before
    fun setUp() = resetAppState()

    @After
    fun tearDown() {
        controllers.forEach(::close)
        resetAppState()
    }

    /**
     * Keeps the threads with at least one frame anywhere on their current stack that matches
     * frame.
     */
    private fun threads(frame: (StackTraceElement) -> Boolean) =
        Thread.getAllStackTraces().filterValues { stack -> stack.any(frame) }.keys

    /** Threads of listening tasks waiting for a scanner to connect. */
    private fun accepting() = threads { it.methodName == "accept" && "BluetoothServerSocket" in it.className }

    private fun start(): BluetoothFastConnectActivity {
        val controller = Robolectric.buildActivity(BluetoothFastConnectActivity::class.java)
        controllers += controller
        // Waits until a thread is blocked in accept, so a test can connect a device and close
        // cleanly.
        return controller.setup().get().also { waitFor("listening") { accepting().isNotEmpty() } }
    }

    /**
     * Closing the screen closes its server socket. On Android that ends the accept() its listening
     * task waits in with an IOException; Robolectric's socket keeps waiting, so the wait is
     * interrupted, which its accept() turns into the same IOException.
     */
    private fun close(controller: ActivityController<BluetoothFastConnectActivity>) {
        controller.pause().stop().destroy()
        accepting().forEach(Thread::interrupt)
        // A frame from the activity class on any thread means its listening task has not ended
        // yet.
        waitFor("listening ended") { threads { BluetoothFastConnectActivity::class.java.name in it.className }.isEmpty() }
    }

    /** The server socket the screen listens on for the scanner. */
    private fun serverSocket(activity: BluetoothFastConnectActivity): BluetoothServerSocket =
        BluetoothFastConnectActivity::class.java.getDeclaredField("mServerSocket").apply { isAccessible = true }
            .get(activity) as BluetoothServerSocket

    private fun decode(view: View, format: BarcodeFormat): String? {
        // Null when the view holds no bitmap, as when no code was drawn.
        val bitmap: Bitmap = ((view as ImageView).drawable as? BitmapDrawable ?: return null).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // Only the one format is tried; if no code is found, decode throws NotFoundException and
        // fails the test.
        return MultiFormatReader().decode(image, mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(format))).text
    }

    /**
     * The 1D code first, then the QR code, in the order the tests assert the pairs.
     */
    private fun BluetoothFastConnectActivity.codes() = listOf(decode(viewOf(R.id.imageview_1dbarcode), BarcodeFormat.CODE_128),
        decode(viewOf(R.id.imageview_qrcode), BarcodeFormat.QR_CODE))

    /**
     * Depth-first, returning the first match in child order, or null if there is none.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? = (0 until childCount).map(::getChildAt)
        .firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else (it as? ViewGroup)?.find(type) }

    /** Says yes to the capture dialog, then types the address into the input dialog that follows. */
    private fun enterAddress(typed: String? = null, copied: String? = null) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        val field = (input.window!!.decorView as ViewGroup).find(EditText::class.java)!!
        typed?.let(field::setText)
        // A copied address is put only on the clipboard and the field is left untouched; the
        // dialog is expected to fill the field from it.
        copied?.let { app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", it)) }
        idleMain()
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleMain()
    }

    @Test
    fun localAddressIsShownAsCodesAndTheConnectingScannerIsReturned() {
        // Set in lower case, expected in upper case on screen and wrapped in angle brackets in
        // both codes.
        shadowOf(adapter).setAddress("aa:bb:cc:dd:ee:ff")
        val activity = start()
        assertTrue(activity.text(R.id.textview_mac_address).contains("AA:BB:CC:DD:EE:FF"))
        assertEquals(listOf("<AA:BB:CC:DD:EE:FF>", "<AA:BB:CC:DD:EE:FF>"), activity.codes())

        // deviceConnected makes the waiting accept return this device, as a scanner connecting
        // would.
        shadowOf(serverSocket(activity)).deviceConnected(device())
        waitFor("scanner connected") { activity.isFinishing }
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(SCANNER_ADDRESS, shadowOf(activity).resultIntent.getStringExtra("Address"))
        // The address shown is also saved in the settings.
        assertEquals("AA:BB:CC:DD:EE:FF", settings.getPrefLocalBluetoothMacAddress())
    }

    @Test
    fun withThePlaceholderAddressATypedOneIsChecked() {
        shadowOf(adapter).setAddress(placeholder)
        val refused = start()
        assertEquals(listOf(string(R.string.msg_capture_bluetooth_address_from_screen)), shownMessages())
        // Only five octets, so the address is refused with a toast and no QR code; device info
        // settings are opened to get the real one.
        enterAddress(typed = "12:34:56:78:9A")
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(refused).nextStartedActivity.action)
        assertEquals("Invalid Bluetooth Address!", ShadowToast.getTextOfLatestToast())
        assertNull(refused.codes()[1])
        // Removed from controllers before closing, so tearDown does not close it a second time.
        close(controllers.removeAt(0))

        // An address copied from the device info screen fills the field
        val accepted = start()
        // A lower-case copied address is accepted and encoded in upper case.
        enterAddress(copied = "12:34:56:78:9a:bc")
        assertEquals(listOf("<12:34:56:78:9A:BC>", "<12:34:56:78:9A:BC>"), accepted.codes())
    }

    @Test
    fun savedAddressStandsInForThePlaceholderUntilCleared() {
        // With the secure bluetooth_address setting at the placeholder, the saved address is shown
        // instead of the adapter's own.
        Settings.Secure.putString(app.contentResolver, "bluetooth_address", placeholder)
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF")
        settings.setPrefLocalBluetoothMacAddress("11:22:33:44:55:66")
        val activity = start()
        assertEquals(listOf("<11:22:33:44:55:66>", "<11:22:33:44:55:66>"), activity.codes())
        // The menu item empties the saved address.
        shadowOf(activity).clickMenuItem(R.id.menu_id_clear_saved_address)
        assertEquals("", settings.getPrefLocalBluetoothMacAddress())
    }
}
