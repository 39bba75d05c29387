/*
 * Builds the Codabar entry for the scanner settings screen. It holds a display name, a default
 * command and a read query, and creates one input for each setting parsed from a slash-separated
 * config string. ScannerConfigCommand calls the overridden hooks, and both scanner variants use
 * the same command strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Codabar(context: Context): ScannerConfigCommand(context) {

    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_codeCodabar")
    }

    /**
     * Field 0 of the split string is skipped, and fields 1 to 5 feed the inputs in order, so
     * "x/1/0/8/0/0" puts "8" in the length box. A string with fewer than six fields makes the
     * index lookup throw IndexOutOfBoundsException.
     */
    override fun configCommandInputs(configString: String) {
        val strings: List<String> = configString.split("/")
        addInput(InputStateSwitch(strings[1], ResourceUtils.getString(context, "gs_condition_CodeCodabarState")))
        addInput(InputStateSwitch(strings[2], ResourceUtils.getString(context, "gs_condition_CodeCodabarStartandStopOutputStatus")))

        // The length box takes keys through NumberKey0_9 and is checked by a TextIntegerRange with
        // bounds 0 and 32.
        addInput(InputEditText(strings[3], ResourceUtils.getString(context, "gs_condition_CodeCodabarMinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0,32)
        })
        addInput(InputStateSwitch(strings[4], ResourceUtils.getString(context, "gs_condition_CodeCodabarCheckCharacterOutputStatus")))
        addInput(InputStateSwitch(strings[5], ResourceUtils.getString(context, "gs_condition_Code39FullASCIISet")))
    }

    override fun initM300() {
        commandText = "{G2372/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2372?}"
    }

    override fun initM500() {
        commandText = "{G2372/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2372?}"
    }
}
