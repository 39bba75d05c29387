package com.evrovan.scannersdk.support.utils

import android.os.Build
import android.view.WindowManager

object SDKUIUtils {
    /**
     * Window type for the SDK's dialogs, which may open from a service as well as an activity:
     * an application overlay from Android O on, a system alert before.
     */
    @Suppress("DEPRECATION")
    fun getDialogType(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
    }
}
