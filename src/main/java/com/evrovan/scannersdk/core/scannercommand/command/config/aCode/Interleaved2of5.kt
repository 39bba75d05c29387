/*
 * Builds the Interleaved 2 of 5 entry for the settings screen. It holds a display name, the
 * command and read query used by both scanner variants, and four inputs filled from a
 * slash-separated config string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Interleaved2of5(context: Context): ScannerConfigCommand(context) {

    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_codei25")
    }

    /**
     * Fields 1 to 4 of the split string feed three switches and then one length box, in that
     * order. Field 0 and any fields after field 4 are ignored. A string with fewer than five
     * fields throws IndexOutOfBoundsException.
     */
    override fun configCommandInputs(configString: String) {
        val strings: List<String> = configString.split("/")
        addInput(InputStateSwitch(strings[1], ResourceUtils.getString(context, "gs_condition_Codei25State")))
        addInput(InputStateSwitch(strings[2], ResourceUtils.getString(context, "gs_condition_Codei25CheckCharacterStatus")))
        addInput(InputStateSwitch(strings[3], ResourceUtils.getString(context, "gs_condition_Codei25CheckCharacterOutputStatus")))

        // As in the other length fields, typing goes through NumberKey0_9 and the text is checked
        // by a TextIntegerRange with bounds 0 and 32.
        addInput(InputEditText(strings[4], ResourceUtils.getString(context, "gs_condition_Codei25MinimumSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0,32)
        })
    }

    override fun initM300() {
        commandText = "{G2373/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2373?}"
    }

    override fun initM500() {
        commandText = "{G2373/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2373?}"
    }
}
