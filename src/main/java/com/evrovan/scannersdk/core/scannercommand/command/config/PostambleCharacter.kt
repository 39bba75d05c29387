/*
 * Sets the postamble character. A state switch and a character picker are built from the read-back
 * string, and their values fill the template's two slash slots in that order.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputSelectChar
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class PostambleCharacter(context: Context) : ScannerConfigCommand(context) {
    override fun initDisplayName() {
        super.displayName = ResourceUtils.getString(context, "gs_set_postamblecharacter")
    }

    override fun configCommandInputs(configString: String) {
        // The second slash piece seeds the switch, defaulting to 1; the third seeds the character,
        // defaulting to empty. For A/0/B they start as 0 and B.
        var values = configString.split("/")
        var value: String
        if (values.size > 1) {
            value = values[1]
        } else {
            value = "1"
        }
        // Added before the character input, so its value fills the first slot.
        super.addInput(InputStateSwitch(value, ResourceUtils.getString(context, "gs_condition_state")))
        if (values.size > 2) {
            value = values[2]
        } else {
            value = ""
        }
        super.addInput(
            InputSelectChar(
                value,
                ResourceUtils.getString(context, "gs_condition_postamblecharacter")
            )
        )
    }
    /**
     * Both models use the same template; its two slashes give one slot per input.
     */
    override fun initM300() {
        super.commandText = "{G2043//}{G1026}"
        mReadConfigCommend = "{G2043?}"
    }

    override fun initM500() {
        super.commandText = "{G2043//}{G1026}"
        mReadConfigCommend = "{G2043?}"
    }
}
