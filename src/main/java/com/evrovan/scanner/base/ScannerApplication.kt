package com.evrovan.scanner.base

import android.app.Application

import com.evrovan.scanner.keyboard.manager.KeyboardScannerManager
import com.evrovan.scanner.support.Utils.AppUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.ILogger

/**
 * Sets up the app's settings, the scanner SDK (with a logger writing to the app's log files) and
 * the scanner manager before any screen or the keyboard starts.
 */
class ScannerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ScannerContext.initAppSettings(this)
        SdkContext.initSdk(this, object : ILogger {
            override fun logInfo(title: String, message: String) {
                AppUtils.logInfo("$title: $message")
            }

            override fun logError(title: String, errorMessage: String) {
                AppUtils.logError(title, errorMessage)
            }

            override fun logError(title: String, exception: Throwable) {
                AppUtils.logError(title, exception)
            }

            override fun logDataTransaction(message: String) {
                AppUtils.logDataTransaction(message)
            }
        })
        // The saved settings reach the SDK before any screen shows them
        SdkReceiveConfig.currentCharsetCode = ScannerContext.appSettings.getPrefScannerOutputEncoding()
        SdkReceiveConfig.logDataTransaction = ScannerContext.appSettings.getPrefLogDataTransaction()
        KeyboardScannerManager.instance = KeyboardScannerManager(this)
    }
}
