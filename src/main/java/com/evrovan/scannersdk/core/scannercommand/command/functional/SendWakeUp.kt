/*
 * Sends {1008}, which has no G prefix and so differs from SendOpenRead's {G1008}; both model init
 * methods copy the reassignable companion Command into commandText when they run.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendWakeUp(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_wake_up")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command: String = "{1008}"
    }
}
