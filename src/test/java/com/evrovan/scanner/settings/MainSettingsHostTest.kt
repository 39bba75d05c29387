/*
 * Tests how the settings host switches screens. It covers switching by name, going home, the
 * toolbar menu's titles and targets, and the overlay-permission dialog shown when the app cannot
 * draw over other apps. The first test sets up the default keyboard and the floating button
 * service; the second opens the host with overlays refused.
 */
package com.evrovan.scanner.settings

import android.content.DialogInterface
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import com.evrovan.scanner.R
import com.evrovan.scanner.ui.fragment.basic.ConnectToScannerFragment
import com.evrovan.scanner.ui.fragment.basic.OtherScannerSettingsFragment
import com.evrovan.scanner.ui.fragment.bluetooth.BluetoothScannerSettingsFragment
import com.evrovan.scanner.ui.fragment.bluetooth.ConfigBluetoothScannerStep1Fragment
import com.evrovan.scanner.ui.fragment.usbHost.ConfigUsbHostScannerStep1Fragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.idleMain
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainSettingsHostTest {
    @Test
    fun switchesByNameAndItsMenuReachesTheScannerScreens() {
        // The connect menu entry needs this keyboard to be the default; the service is bound
        // before the host opens so its binds reach an instance.
        makeThisKeyboardDefault()
        bindableService(FloatingScanButtonService::class.java)
        val host = openSettingsHost()
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
        // openSettingsHost allows overlays by default, so no dialog appears at all.
        assertNull(ShadowDialog.getLatestDialog())

        mapOf("ConfigBluetoothScannerStep1" to ConfigBluetoothScannerStep1Fragment::class.java,
            "ConfigUsbHostScannerStep1" to ConfigUsbHostScannerStep1Fragment::class.java,
            "BluetoothScannerSettings" to BluetoothScannerSettingsFragment::class.java).forEach { (name, screen) ->
            host.onSwitchConfigFragment(name)
            // Compares classes exactly, so a subclass of the expected screen would fail.
            assertEquals(screen, host.shown.javaClass)
        }
        // Home returns to the about screen and leaves no back-stack entries, however many switches
        // came before.
        host.onSwitchConfigFragment("Home")
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
        assertEquals(0, host.supportFragmentManager.backStackEntryCount)

        // The toolbar's menu, picked as the user picks it
        val menu = (host.findViewById(R.id.toolbar) as Toolbar).menu
        // Menu titles are checked against their string resources.
        assertEquals(app.getString(R.string.menu_connect_to_scanner), menu.findItem(R.id.menu_connect_to_scanner).title)
        assertEquals(app.getString(R.string.menu_other_settings), menu.findItem(R.id.menu_other_settings).title)
        menu.performIdentifierAction(R.id.menu_connect_to_scanner, 0)
        assertTrue(host.shown is ConnectToScannerFragment)
        // Other settings is pushed on top of the chooser, so back returns to the chooser and not
        // to home.
        menu.performIdentifierAction(R.id.menu_other_settings, 0)
        assertTrue(host.shown is OtherScannerSettingsFragment)
        host.onBackPressed()
        assertTrue(host.shown is ConnectToScannerFragment)
    }

    @Test
    fun asksForTheOverlayPermissionWhenItCannotDrawOverApps() {
        // Makes Settings.canDrawOverlays report false, which leads the host to show its permission
        // dialog at start.
        val host = openSettingsHost(canDrawOverlays = false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.permission_dialog_message), latestDialogMessage)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work posted by the button click before the started activity is read.
        idleMain()
        val grant = shadowOf(host).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.action)
        // The package: data URI points the system overlay page at this app.
        assertEquals("package:" + app.packageName, grant.dataString)
    }
}
