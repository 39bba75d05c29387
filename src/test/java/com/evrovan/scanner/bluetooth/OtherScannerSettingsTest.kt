/*
 * Checks the other-settings screen of the settings host. Saving stores the encoding, wake-up,
 * logging and auto-charging preferences, applies the encoding to the receive config and starts or
 * stops the battery monitor; a reopened screen shows what was stored. Each test opens the screen
 * from the host's menu and reads results back from the app's preferences and statics, which reset
 * clears before and after each test because they outlive the test application.
 */
package com.evrovan.scanner.bluetooth

import android.support.v4.app.Fragment
import android.widget.EditText
import android.widget.Spinner
import android.widget.ToggleButton
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.hardware.bluetooth.BluetoothBatteryMonitor
import com.evrovan.scanner.ui.fragment.basic.OtherScannerSettingsFragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.idleMain
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherScannerSettingsTest {
    /**
     * Built on first use, so the host is created after reset has cleared the stored settings.
     */
    private val host by lazy { settingsHost() }
    private val settings get() = ScannerContext.appSettings

    @Before
    @After
    fun reset() = resetAppState()

    /**
     * Opens the screen as a user would, through the host's menu item; the cast fails if any other
     * fragment ends up shown.
     */
    private fun open(): Fragment {
        shadowOf(host).clickMenuItem(R.id.menu_other_settings)
        idleMain()
        return host.shown as OtherScannerSettingsFragment
    }

    private fun Fragment.toggle(id: Int) = viewOf(id) as ToggleButton

    private fun Fragment.field(id: Int) = viewOf(id) as EditText

    @Test
    fun savedSettingsAreStoredAndStartTheMonitor() {
        val other = open()
        (other.viewOf(R.id.spnEncodings) as Spinner).setSelection(SdkReceiveConfig.CHARSET_UTF8)
        // Wake-up, data logging and auto-charging are all turned on before saving.
        listOf(R.id.tgbEnableAutoWakeUp, R.id.tgbLogDataTransaction, R.id.tgbEnableBluetoothAutoCharging)
            .forEach { other.toggle(it).isChecked = true }
        other.field(R.id.txtBTStartChargingValue).setText("30")
        other.field(R.id.txtBTStopChargingValue).setText("90")
        // Saving stores the values and, as the last check shows, replaces the screen with the
        // about fragment.
        other.click(R.id.btnSave)

        assertEquals(SdkReceiveConfig.CHARSET_UTF8, settings.getPrefScannerOutputEncoding())
        // The encoding is applied at once to the receive config, not only stored.
        assertEquals(SdkReceiveConfig.CHARSET_UTF8, SdkReceiveConfig.currentCharsetCode)
        assertTrue(settings.getPrefEnableAutoWakeUp() && settings.getPrefLogDataTransaction())
        assertTrue(settings.getPrefEnableBluetoothAutoCharging())
        assertEquals(listOf(30, 90), listOf(settings.getPrefBluetoothAutoChargingStartPercent(),
            settings.getPrefBluetoothAutoChargingStopPercent()))
        // With auto-charging on, saving creates the battery monitor and starts it.
        assertTrue(BluetoothBatteryMonitor.instance!!.isMonitorWorking)
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
    }

    @Test
    fun storedSettingsAreShownAfterAFreshStartAndSavingWithoutAutoChargingStopsTheMonitor() {
        settings.setPrefScannerOutputEncoding(SdkReceiveConfig.CHARSET_GBK)
        // Calling the app's onCreate again after storing GBK stands for a fresh start that reads
        // the stored encoding.
        app.onCreate()
        settings.setPrefEnableBluetoothAutoCharging(true)
        settings.setPrefBluetoothAutoChargingStartPercent(35)
        // The monitor is started directly, so the screen shows its status as on.
        BluetoothBatteryMonitor.startMonitor(app)

        val other = open()
        val encodings = other.viewOf(R.id.spnEncodings) as Spinner
        // The spinner lists the receive config's Java charset names in order, so a charset code is
        // also its spinner position.
        assertEquals(SdkReceiveConfig.charsetJavaName.toList(), (0 until encodings.count).map(encodings::getItemAtPosition))
        assertEquals(SdkReceiveConfig.CHARSET_GBK, encodings.selectedItemPosition)
        assertTrue(other.toggle(R.id.tgbEnableBluetoothAutoCharging).isChecked)
        // Only the start percent was stored; the stop field shows 60 with nothing stored for it.
        assertEquals(listOf("35", "60"), listOf(other.field(R.id.txtBTStartChargingValue).text.toString(),
            other.field(R.id.txtBTStopChargingValue).text.toString()))
        assertEquals(string(R.string.gs_bluetooth_battery_monitor_status) + string(R.string.gs_status_on),
            other.text(R.id.tvBatteryMonitorStatus))

        other.toggle(R.id.tgbEnableBluetoothAutoCharging).isChecked = false
        other.click(R.id.btnSave)
        // Saving with auto-charging off stops the monitor and clears its instance, while the
        // encoding stays as stored.
        assertNull(BluetoothBatteryMonitor.instance)
        assertEquals(SdkReceiveConfig.CHARSET_GBK, settings.getPrefScannerOutputEncoding())
        assertEquals(SdkReceiveConfig.CHARSET_GBK, SdkReceiveConfig.currentCharsetCode)
    }
}
