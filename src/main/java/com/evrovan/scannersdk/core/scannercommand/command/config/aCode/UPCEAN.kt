/*
 * Builds the combined UPC/EAN entry, with eight inputs parsed from a slash-separated config
 * string: four symbology switches, three supplemental switches and one length box.
 * ScannerConfigCommand calls the hooks for the display name, the inputs and the command strings
 * for each variant, and both variants use the same strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class UPCEAN(context: Context) : ScannerConfigCommand(context) {

    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_UPCEAN")
    }

    override fun configCommandInputs(configString: String) {
        // Indices 1 to 8 are read directly, so the string needs at least nine slash-separated
        // fields. For "x/1/1/1/1/0/0/0/4" the length box starts at "4".
        val strings: List<String> = configString.split("/")

        addInput(InputStateSwitch(strings[1], ResourceUtils.getString(context, "gs_condition_UPCAState")))
        addInput(InputStateSwitch(strings[2], ResourceUtils.getString(context, "gs_condition_UPCEState")))
        addInput(InputStateSwitch(strings[3], ResourceUtils.getString(context, "gs_condition_EAN8State")))
        addInput(InputStateSwitch(strings[4], ResourceUtils.getString(context, "gs_condition_EAN13State")))

        // The three supplemental switches take fields 5 to 7, right after the four symbology
        // switches.
        addInput(InputStateSwitch(strings[5], ResourceUtils.getString(context, "gs_condition_UPCEANSupplementalStatus")))
        addInput(InputStateSwitch(strings[6], ResourceUtils.getString(context, "gs_condition_UPCEANSupplemental2Status")))
        addInput(InputStateSwitch(strings[7], ResourceUtils.getString(context, "gs_condition_UPCEANSupplemental5Status")))

        addInput(InputEditText(strings[8], ResourceUtils.getString(context, "gs_condition_UPCEANSymbolLength")).apply {
            keyListener = NumberKey0_9()
            textWatcher = TextIntegerRange(0,32)
        })
    }

    override fun initM300() {
        // The default sets the first four fields to 1, one for each symbology switch, and the
        // remaining four fields to 0.
        commandText = "{G2390/1/1/1/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2390?}"
    }

    override fun initM500() {
        commandText = "{G2390/1/1/1/1/0/0/0/0}{G1026}"
        mReadConfigCommend = "{G2390?}"
    }

}
