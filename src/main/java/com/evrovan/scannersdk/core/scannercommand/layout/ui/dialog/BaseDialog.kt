/*
 * Wraps an AlertDialog whose content a subclass supplies in setupBuilder. initDialog builds the
 * dialog and sets its window type, and it must run before show, close or the getter return a
 * dialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context

import com.evrovan.scannersdk.support.utils.SDKUIUtils

abstract class BaseDialog(var mContext: Context) {
    var mAlertDialog: AlertDialog? = null
    abstract fun setupBuilder(builder: AlertDialog.Builder)
    fun initDialog() {
        val builder = AlertDialog.Builder(mContext)
        setupBuilder(builder)
        mAlertDialog = builder.create()
        val window = mAlertDialog!!.window
        window!!.setType(SDKUIUtils.getDialogType())
    }

    fun show() {
        // Skips the call when the dialog is already showing, so repeated calls leave one dialog on
        // screen.
        if (!mAlertDialog!!.isShowing) {
            mAlertDialog!!.show()
        }
    }

    fun close() {
        mAlertDialog!!.cancel()
    }

    val alertDialog: AlertDialog?
        get() = mAlertDialog
}
