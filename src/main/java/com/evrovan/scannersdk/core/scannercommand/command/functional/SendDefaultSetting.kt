/*
 * Sends G1248 followed by G1026 as a command with no parameters; both model init methods read the
 * reassignable companion Command, so a changed value reaches only instances initialized after the
 * assignment.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendDefaultSetting(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_Resume_DefaultSetting")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command: String = "{G1248}{G1026}"
    }
}
