/*
 * Exposes the setting with code G2103 as an on/off switch, seeded from the field after the first
 * "/" of the config string and defaulting to "1".
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class TTR(context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_TTR")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // Only strs[1] is read, so in "G2103/1/9" the extra field is ignored.
        val value1=if(strs.size>1) strs[1] else "1"
        super.addInput(InputStateSwitch(value1,ResourceUtils.getString(context, "gs_condition_state")))
    }

    /**
     * initM300 and initM500 hold identical strings and must be edited together.
     */
    override fun initM300() {
        commandText="{G2103/}{G1026}"
        mReadConfigCommend="{G2103?}"
    }

    override fun initM500() {
        commandText="{G2103/}{G1026}"
        mReadConfigCommend="{G2103?}"
    }
}
