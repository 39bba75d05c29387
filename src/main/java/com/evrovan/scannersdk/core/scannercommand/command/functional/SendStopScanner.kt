/*
 * Counterpart of SendStartScanner, sending {c} instead of {a}; the literal is written in both init
 * methods, so changing it for one model leaves the other unchanged.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendStopScanner(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_stop_scan")
    }

    override fun initM300() {
        commandText = "{c}"
    }

    override fun initM500() {
        commandText = "{c}"
    }
}
