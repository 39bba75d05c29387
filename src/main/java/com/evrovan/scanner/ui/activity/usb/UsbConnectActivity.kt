/*
 * Restarts the keyboard's scanner service when a USB device is attached, then closes at once
 * without showing any UI. The restart happens only if this keyboard is the default input method,
 * the saved scanner type is USB host, and the launching intent carries the USB-attached action.
 * Any exception is shown as a toast.
 */
package com.evrovan.scanner.ui.activity.usb

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Window
import com.evrovan.scanner.base.ScannerContext
import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scanner.support.Utils.KeyboardUtils
import com.evrovan.scanner.support.Utils.MessageBox
import com.evrovan.scanner.support.task.AsTask
import com.evrovan.scanner.support.task.CallResult
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService

class UsbConnectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // No content view is ever set, so this only affects the brief window shown before
        // finish().
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        try {
            if (KeyboardUtils.isThisKeyboardSetAsDefaultIME(this)) {
                if (ScannerContext.appSettings.getPrefScannerType() == ScannerContext.SCANNER_TYPE_USB_HOST) {
                    if (intent.action == UsbHostService.ACTION_USB_ATTACHED) {
                        // Restart the scanner service once the USB device has been attached
                        KeyboardScannerManager.instance!!.stopScannerService()
                        // The first lambda pauses 100 ms and returns an empty CallResult. The
                        // second lambda receives that result and starts the service again, so
                        // start follows the stop above.
                        AsTask(this, { context: Context -> Thread.sleep(100); CallResult() }, { context: Context, callResult: CallResult -> KeyboardScannerManager.instance!!.startScannerService() }, null).go()
                    }
                }
            }
        } catch (ex: Exception) {
            MessageBox.showToastMessage(this, AppUtils.getErrorMessage(ex))
        }

        // Runs on every path, including failures and non-matching intents, so the activity never
        // stays open.
        finish()
    }
}
