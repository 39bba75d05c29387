/*
 * Drives the scanner-type chooser that the toolbar menu opens. It covers the Bluetooth and USB
 * host entries, the entry that stops all services, and the warning shown when this keyboard is not
 * the default input method. The first test sets the default keyboard and registers service binders
 * before the host opens, because the chooser and its screens rely on both.
 */
package com.evrovan.scanner.settings

import android.support.v7.widget.Toolbar
import android.view.View
import com.evrovan.scanner.R
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.ui.fragment.basic.ConnectToScannerFragment
import com.evrovan.scanner.ui.fragment.bluetooth.ConfigBluetoothScannerStep1Fragment
import com.evrovan.scanner.ui.fragment.usbHost.ConfigUsbHostScannerStep1Fragment
import com.evrovan.scannersdk.app
import com.evrovan.scannersdk.bindableService
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.renmemex.ui.settings.AboutAnySoftKeyboardFragment
import com.renmemex.ui.settings.MainSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectToScannerTest {
    /**
     * Picks the menu item as a user would, then returns the chooser, or null when the host shows
     * some other screen, as happens when it refuses.
     */
    private fun MainSettingsActivity.chooseScannerType(): ConnectToScannerFragment? {
        (findViewById(R.id.toolbar) as Toolbar).menu.performIdentifierAction(R.id.menu_connect_to_scanner, 0)
        return shown as? ConnectToScannerFragment
    }

    @Test
    fun bluetoothUsbHostAndStopAllServices() {
        // Without this secure setting the chooser is not shown; the second test checks that case.
        makeThisKeyboardDefault()
        // Registered before the host opens, so any bind to these services made by the host or its
        // screens reaches a created instance.
        bindableService(FloatingScanButtonService::class.java)
        bindableService(UsbHostService::class.java)
        val host = openSettingsHost()

        host.chooseScannerType()!!.find<View>(R.id.layBluetooth).performClick()
        assertTrue(host.shown is ConfigBluetoothScannerStep1Fragment)
        // Back returns to the chooser, which the cast on the next line relies on.
        host.onBackPressed()
        (host.shown as ConnectToScannerFragment).find<View>(R.id.layUsbHost).performClick()
        assertTrue(host.shown is ConfigUsbHostScannerStep1Fragment)
        host.onBackPressed()

        val manager = KeyboardScannerManager.instance!!
        // Starts a USB host connection so that the stop entry has a session to end.
        manager.connectToScanner(ScannerContext.SCANNER_TYPE_USB_HOST)
        (host.shown as ConnectToScannerFragment).find<View>(R.id.layStopAllServices).performClick()
        // Stopping resets the stored scanner type to none and clears the manager's connecting
        // session.
        assertEquals(ScannerContext.SCANNER_TYPE_NONE, ScannerContext.appSettings.getPrefScannerType())
        assertNull(manager.connectingSession)
    }

    @Test
    fun warnsAndGoesHomeWhenThisKeyboardIsNotTheDefault() {
        val host = openSettingsHost()
        host.chooseScannerType()
        // latestDialogMessage is null unless the last dialog is still showing, so this also checks
        // that the warning stays up.
        assertEquals(app.getString(R.string.please_set_keyboard_as_default), latestDialogMessage)
        assertTrue(host.shown is AboutAnySoftKeyboardFragment)
        // Zero back-stack entries means the host went home instead of pushing a screen.
        assertEquals(0, host.supportFragmentManager.backStackEntryCount)
    }
}
