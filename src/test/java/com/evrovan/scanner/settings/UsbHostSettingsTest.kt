/*
 * Tests the USB host scanner setup screen. It checks what the screen writes to UsbHostReferences
 * when the user moves on, what it shows from stored values, and what changing the trigger method
 * does at once. Both services are bound before each test. open() then switches the host to the
 * screen by name and keeps the host for later checks.
 */
package com.evrovan.scanner.settings

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.ui.fragment.usbHost.ConfigUsbHostScannerStep1Fragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.pref.UsbHostReferences
import com.evrovan.scannersdk.core.session.usbhost.connect.UsbHostConnectSession
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import com.renmemex.ui.settings.MainSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsbHostSettingsTest {
    /**
     * Set in open(); a test that reads host before calling open() throws.
     */
    private lateinit var host: MainSettingsActivity

    @Before
    fun bindServices() {
        bindableService(FloatingScanButtonService::class.java)
        bindableService(UsbHostService::class.java)
    }

    private fun open(): ConfigUsbHostScannerStep1Fragment {
        host = openSettingsHost()
        // The screen is reached by name, without going through the chooser.
        host.onSwitchConfigFragment("ConfigUsbHostScannerStep1")
        return host.shown as ConfigUsbHostScannerStep1Fragment
    }

    @Test
    fun settingsStoredAndNextConnectsTheUsbScanner() {
        val usb = open()
        usb.find<RadioButton>(R.id.radioTriggerByButton).performClick()
        usb.find<CheckBox>(R.id.ckbVibrate).isChecked = true
        usb.find<EditText>(R.id.edtVibrateTime).setText("120")
        usb.find<SeekBar>(R.id.seekBar).progress = 70
        usb.find<SeekBar>(R.id.seekBarFont).progress = 6
        usb.find<RadioButton>(R.id.radio2).performClick()
        // The background choice is stored as soon as it is clicked, before Next. radio2 stores 3,
        // and in the second test a stored 2 checks radio1, so the stored value is one higher than
        // the radio's number.
        assertEquals(3, UsbHostReferences.triggerButtonBackground)

        usb.find<TextView>(R.id.btnNextStep).performClick()
        // The other fields are stored only on Next. Trigger by button is stored as 2; the second
        // test shows that 1 checks trigger by gravity.
        assertEquals(2, UsbHostReferences.triggerMethod)
        assertTrue(UsbHostReferences.isVibrate)
        // The text "120" is stored as the Long 120.
        assertEquals(120L, UsbHostReferences.vibrateTime)
        assertEquals(70, UsbHostReferences.triggerButtonAlpha)
        assertEquals(6, UsbHostReferences.triggerButtonTextSize)
        // Next also stores the USB host scanner type, leaves the manager with a
        // UsbHostConnectSession and returns the host to the about screen.
        assertEquals(ScannerContext.SCANNER_TYPE_USB_HOST, ScannerContext.appSettings.getPrefScannerType())
        assertTrue(KeyboardScannerManager.instance!!.connectingSession is UsbHostConnectSession)
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
    }

    @Test
    fun storedSettingsShownTriggerChangeSavesAndBlankVibrateTimeStores50() {
        // Stored before open(), so the screen shows these values when it is created.
        UsbHostReferences.triggerMethod = 1
        UsbHostReferences.isVibrate = true
        UsbHostReferences.vibrateTime = 120
        UsbHostReferences.triggerButtonAlpha = 70
        UsbHostReferences.triggerButtonTextSize = 6
        UsbHostReferences.triggerButtonBackground = 2
        val usb = open()
        assertTrue(usb.find<RadioButton>(R.id.radioTriggerByGravity).isChecked)
        // With trigger by gravity, the trigger button settings group is hidden.
        assertEquals(View.GONE, usb.find<View>(R.id.layTriggerButtonSettings).visibility)
        assertTrue(usb.find<CheckBox>(R.id.ckbVibrate).isChecked)
        assertEquals("120", usb.find<EditText>(R.id.edtVibrateTime).text.toString())
        assertEquals(70, usb.find<SeekBar>(R.id.seekBar).progress)
        assertEquals(6, usb.find<SeekBar>(R.id.seekBarFont).progress)
        // textSize is in pixels, so the expected 16 sp is scaled by scaledDensity; with a
        // scaledDensity of 2 that is 32 px.
        assertEquals(16f * usb.resources.displayMetrics.scaledDensity, usb.find<TextView>(R.id.tvFont).textSize)
        assertTrue(usb.find<RadioButton>(R.id.radio1).isChecked)

        // Changing the trigger method stores the screen at once, the blank time as 50
        usb.find<EditText>(R.id.edtVibrateTime).setText("")
        usb.find<RadioButton>(R.id.radioTriggerByButton).performClick()
        // ...and restarts the floating button service: the first binding is let go for a new one
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        // Trigger by button shows the button settings group again.
        assertEquals(View.VISIBLE, usb.find<View>(R.id.layTriggerButtonSettings).visibility)
        assertEquals(2, UsbHostReferences.triggerMethod)
        // The blank field was stored as 50 when the trigger method changed.
        assertEquals(50L, UsbHostReferences.vibrateTime)
        // The vibrate flag keeps its stored true, since the checkbox was not touched.
        assertTrue(UsbHostReferences.isVibrate)
    }
}
