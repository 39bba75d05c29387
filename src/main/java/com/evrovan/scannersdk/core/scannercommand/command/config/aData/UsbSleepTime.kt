/*
 * Builds a scanner configuration command for the USB hibernate setting: initDisplayName loads its
 * label, configCommandInputs turns a stored config string into one digits-only text input, and
 * both model init methods set the same write and read strings keyed on G2109.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class UsbSleepTime(context: Context) : ScannerConfigCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_usb_hibernate")
    }

    override fun configCommandInputs(configString: String) {
        val params: Array<String> = configString.split("/").toTypedArray()
        // The default is the text after the first slash, so "G2109/30" gives "30" and a string
        // with no slash gives "10"; a trailing slash gives an empty default, since Kotlin's split
        // keeps the empty last piece.
        val default: String = if (params.size > 1) params[1] else "10"
        val input = InputEditText(default, ResourceUtils.getString(context, "gs_condition_usb_hibernate"))
        input.keyListener = NumberKey0_9()
        input.textWatcher = TextIntegerRange(1, 900)
        addInput(input)
    }


    override fun initM300() {
        commandText = "{G2109/}{G1026}"
        mReadConfigCommend = "{G2109?}"
    }

    override fun initM500() {
        commandText = "{G2109/}{G1026}"
        mReadConfigCommend = "{G2109?}"
    }
}
