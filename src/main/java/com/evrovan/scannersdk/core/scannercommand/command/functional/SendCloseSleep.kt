/*
 * Sets G2105 to the value 254, followed by G1026, for both models; the string is written out in
 * each method rather than shared through a companion, so any change must be made in both places.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SendCloseSleep(context: Context) : ScannerCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_close_hibernate")
    }

    override fun initM300() {
        commandText = "{G2105/254}{G1026}"
    }

    override fun initM500() {
        commandText = "{G2105/254}{G1026}"
    }
}
