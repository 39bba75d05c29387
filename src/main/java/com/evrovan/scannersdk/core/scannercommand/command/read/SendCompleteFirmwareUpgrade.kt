/*
 * Defines the read command whose text is copied from the mutable companion property Command when
 * initM300 or initM500 runs. A change to Command therefore affects only instances initialized
 * after the change.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendCompleteFirmwareUpgrade(context: Context) : ScannerReadCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_complete_firmware_upgrade")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command = "{G2001}"
    }
}
