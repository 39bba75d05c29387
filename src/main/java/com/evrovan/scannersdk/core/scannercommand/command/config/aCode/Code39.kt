/*
 * Builds the Code 39 entry for the settings screen. It pairs a display name and fixed command
 * strings with five inputs parsed from a slash-separated config string. ScannerConfigCommand
 * invokes the overridden hooks, and both scanner variants share the same strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Code39(context: Context): ScannerConfigCommand(context) {

    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_code39")
    }

    /**
     * The split list is read by fixed index and field 0 is skipped, so the config string needs at
     * least six fields, or the lookup throws IndexOutOfBoundsException. Keeping the addInput calls
     * in field order keeps each label beside its own value.
     */
    override fun configCommandInputs(configString: String) {
        val strings: List<String> = configString.split("/")
        addInput(InputStateSwitch(strings[1], ResourceUtils.getString(context, "gs_condition_Code39State")))
        addInput(InputStateSwitch(strings[2], ResourceUtils.getString(context, "gs_condition_Code39CheckCharacterStatus")))
        addInput(InputStateSwitch(strings[3], ResourceUtils.getString(context, "gs_condition_Code39CheckCharacterOutputStatus")))
        // The minimum-length box is the fourth input and is fed from strings[4], so "x/1/0/0/10/0"
        // gives "10".
        addInput(InputEditText(strings[4], ResourceUtils.getString(context, "gs_condition_Code39MinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0,32)
        })
        addInput(InputStateSwitch(strings[5], ResourceUtils.getString(context, "gs_condition_Code39FullASCIISet")))
    }

    override fun initM300() {
        commandText = "{G2371/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2371?}"
    }

    override fun initM500() {
        commandText = "{G2371/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2371?}"
    }

}
