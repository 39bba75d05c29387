/*
 * Builds a scanner configuration command for volume in the same way as UsbSleepTime: a label from
 * resources, one digits-only input seeded from the stored config string, and write and read
 * strings keyed on G2106 that are the same for both models.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Volume(context: Context) : ScannerConfigCommand(context) {
    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_Volume")
    }

    override fun configCommandInputs(configString: String) {
        val params: Array<String> = configString.split("/").toTypedArray()
        // "G2106/500" gives the default "500", while a string without a slash falls back to "300";
        // the bounds passed to TextIntegerRange are 0 and 1000.
        val default: String = if (params.size > 1) params[1] else "300"
        val input = InputEditText(default, ResourceUtils.getString(context, "gs_condition_Volume"))
        input.keyListener = NumberKey0_9()
        input.textWatcher = TextIntegerRange(0, 1000)
        addInput(input)
    }



    override fun initM300() {
        commandText = "{G2106/}{G1026}"
        mReadConfigCommend = "{G2106?}"
    }

    override fun initM500() {
        commandText = "{G2106/}{G1026}"
        mReadConfigCommend = "{G2106?}"
    }
}
