/*
 * Combines two inputs for the setting with code G2615: an on/off switch and a character selector.
 * The config string is split on "/". Its second field seeds the switch (default "0") and its third
 * seeds the character (default empty). These two inputs line up with the two slots in the write
 * text "{G2615//}".
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputSelectChar
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class NoReadOutput(context: Context) : ScannerConfigCommand(context) {
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_noread")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        val value1=if(strs.size>1) strs[1] else "0"
        super.addInput(InputStateSwitch(value1,ResourceUtils.getString(context, "gs_condition_state")))
        // For "G2615/1/A", strs has three elements, so value2 is "A". For "G2615/1" it has two, so
        // value2 falls back to "".
        val value2=if(strs.size>2) strs[2] else ""
        this.addInput(InputSelectChar(value2,ResourceUtils.getString(context, "gs_condition_preamblecharacter")))
    }

    override fun initM300() {
        commandText="{G2615//}{G1026}"
        mReadConfigCommend="{G2615?}"
    }

    override fun initM500() {
        commandText="{G2615//}{G1026}"
        mReadConfigCommend="{G2615?}"
    }
}
