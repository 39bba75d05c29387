package com.evrovan.scanner.hardware.bluetooth

import android.app.Activity
import android.support.v7.app.AlertDialog

import com.evrovan.scanner.R
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.ModelSelectDialog

/**
 * Lets the user pick a group of scanner commands (config, functional, read), whose list the
 * command controller then shows, or the scanner model the commands are written for.
 */
class BluetoothCommandListDialog(private val mActivity: Activity, private val mCommandController: CommandController) {

    fun ShowoDialog() {
        // Items 0 to 2 are the command types of SdkConstants, in that order
        val groups = arrayOf(
            mActivity.getString(R.string.command_group_config),
            mActivity.getString(R.string.command_group_functional),
            mActivity.getString(R.string.command_group_read),
            mActivity.getString(R.string.select_scanner_model)
        )
        AlertDialog.Builder(mActivity)
            .setTitle(R.string.command_list)
            .setItems(groups) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    SdkConstants.SCANNER_COMMAND_TYPE_CONFIG,
                    SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION,
                    SdkConstants.SCANNER_COMMAND_TYPE_READ ->
                        mCommandController.sendCommand(mActivity, which, groups[which])
                    else -> ModelSelectDialog(mActivity).show()
                }
            }
            .show()
    }
}
