/*
 * Process-wide SDK state: initSdk opens the SDK's private preferences file through the application
 * context, stores the optional logger and sets isInitialized, while both display flags default to
 * true.
 */
package com.evrovan.scannersdk.core.basic

import android.content.Context
import android.content.SharedPreferences

import com.evrovan.scannersdk.core.basic.interfaces.ILogger

object SdkContext {
    var isInitialized: Boolean = false

    var appPrefs: SharedPreferences? = null

    var logger: ILogger? = null
    var isShowCommandSendingMask = true
    var isShowCommandNoResponseMsg = true

     fun initSdk(context: Context, scannerLogger: ILogger? = null) {
        appPrefs = context.applicationContext.getSharedPreferences("EvroVanSDK$", Context.MODE_PRIVATE)
        logger = scannerLogger
        isInitialized = true
    }
}
