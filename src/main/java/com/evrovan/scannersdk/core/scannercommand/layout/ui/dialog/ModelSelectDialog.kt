/*
 * Shows a single-choice list of all scanner models with the saved index preselected. Tapping an
 * item saves that index and closes the dialog at once; there is no confirm button.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context

import com.evrovan.scannersdk.core.basic.data.ScannerModelData
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * 描述：选择型号弹出框
 */
class ModelSelectDialog(context: Context) : BaseDialog(context) {
    init {
        initDialog()
    }

    override fun setupBuilder(builder: AlertDialog.Builder) {
        val select = ScannerModelData.getModel(mContext)//获取保存的序号
        builder.setTitle(ResourceUtils.getString(mContext, "gs_select_model"))
        // The saved index is used as the checked position, so it must match a position in
        // AllModel, and the index saved on a tap comes from that same list.
        builder.setSingleChoiceItems(ScannerModelData.AllModel, select)
        { dialog, which ->//DialogInterface.OnClickListener
            ScannerModelData.saveModel(mContext, which)//设置序号
            dialog.cancel()

        }
    }
}
