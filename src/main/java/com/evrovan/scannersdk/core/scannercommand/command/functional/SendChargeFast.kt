/*
 * Sends a charging-mode command whose text comes from the mutable companion Command, so
 * reassigning Command changes what any later initM300 or initM500 call puts into commandText; it
 * differs from SendChargeNormal only in the 0 after G2108.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendChargeFast(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_charge_fast")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command: String = "{G2108/0}{G1026}"
    }
}
