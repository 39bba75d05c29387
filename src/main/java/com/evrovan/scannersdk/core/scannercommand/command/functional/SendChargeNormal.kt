/*
 * Mirrors SendChargeFast with parameter 1 instead of 0 after G2108; both model init methods read
 * the shared, reassignable companion Command when they run, so one assignment affects every
 * instance initialized afterwards.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendChargeNormal(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_charge_normal")
    }

    override fun initM300() {
        commandText = Command
    }

    override fun initM500() {
        commandText = Command
    }

    companion object {
        var Command: String = "{G2108/1}{G1026}"
    }
}
