/*
 * Builds the Code 128 entry for the settings screen. It holds a display name, a default command
 * and a read query shared by both scanner variants, and creates two inputs from a slash-separated
 * config string.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aCode

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Code128(context: Context): ScannerConfigCommand(context) {

    override fun initDisplayName() {
        displayName = ResourceUtils.getString(context, "gs_set_code128")
    }

    /**
     * Only fields 1 and 2 are read after splitting on "/", so for "x/1/12" the switch starts from
     * "1" and the length box from "12". The inputs are added in field order, and swapping the
     * calls would pair each label with the wrong value.
     */
    override fun configCommandInputs(configString: String) {
        val strings: List<String> = configString.split("/")
        addInput(InputStateSwitch(strings[1], ResourceUtils.getString(context, "gs_condition_Code128State")))
        addInput(InputEditText(strings[2], ResourceUtils.getString(context, "gs_condition_Code128MinimumSymbolLength")).apply {
                keyListener = NumberKey0_9()
                textWatcher = TextIntegerRange(0,32)
        })

    }

    override fun initM300() {
        // The default gives two fields after the code, one for each input, and then appends the
        // {G1026} block.
        commandText = "{G2375/1/0}{G1026}"
        mReadConfigCommend = "{G2375?}"
    }

    override fun initM500() {
        commandText = "{G2375/1/0}{G1026}"
        mReadConfigCommend = "{G2375?}"
    }
}
