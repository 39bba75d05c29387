/*
 * Shows a message dialog with a single OK button. Pressing it runs the optional DialogCall with
 * the dialog's context, if one was given, and then cancels the dialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context

import com.evrovan.scannersdk.support.utils.ResourceUtils
import com.evrovan.scannersdk.support.widgets.DialogCall

/**
 * 描述：最基本的弹出框
 */

class DialogOK(context: Context,
               private val mMessage: String,
               private val mDialogCall: DialogCall?) : BaseDialog(context) {

    init {
        initDialog()
    }

    override fun setupBuilder(builder: AlertDialog.Builder) {
        builder.setMessage(mMessage)
        builder.setPositiveButton(ResourceUtils.getString(mContext, "gs_ok")) { dialog, _ ->
            if (mDialogCall != null) {
                mDialogCall.start(mContext)
            }
            dialog.cancel()
        }
    }
}
