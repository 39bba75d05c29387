/*
 * Sends the single-letter command {a} for both models; unlike the G-coded commands it has no
 * companion constant, so the literal is repeated in each init method.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendStartScanner(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_start_scan")
    }

    override fun initM300() {
        commandText = "{a}"
    }

    override fun initM500() {
        commandText = "{a}"
    }
}
