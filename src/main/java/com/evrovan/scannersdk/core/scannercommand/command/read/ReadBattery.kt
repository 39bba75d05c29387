/*
 * Defines the read command whose display name comes from the gs_read_battery string resource and
 * whose command text is "{G1066}" for both the M300 and M500 variants.
 */
package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.support.utils.ResourceUtils

class ReadBattery(context: Context) : ScannerReadCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_read_battery")
    }

    override fun initM300() {
        commandText = "{G1066}"
    }

    override fun initM500() {
        commandText = "{G1066}"
    }
}
