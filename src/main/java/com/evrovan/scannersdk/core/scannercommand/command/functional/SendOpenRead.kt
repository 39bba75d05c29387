/*
 * Counterpart of SendCloseRead, sending G1008 instead of G1009, also without a G1026 suffix;
 * commandText is copied from the mutable companion Command whenever either model init method runs.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendOpenRead(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_open_read")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command: String = "{G1008}"
    }
}
