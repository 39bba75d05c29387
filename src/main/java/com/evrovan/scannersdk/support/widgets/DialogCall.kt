package com.evrovan.scannersdk.support.widgets

import android.content.Context

/**
 * Action run when a dialog's button is pressed.
 */
interface DialogCall {
    fun start(context: Context)
}
