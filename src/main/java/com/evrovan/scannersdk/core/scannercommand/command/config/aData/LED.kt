/*
 * Exposes the setting with code G2404 as an on/off switch. The field after the first "/" of the
 * config string seeds it, with "1" as the default. Both model hooks set the same write and read
 * strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class LED(context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_led")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // Only strs[1] is used, so in "G2404/0/5" the trailing "5" is ignored.
        val value1=if(strs.size>1) strs[1] else "1"
        super.addInput(InputStateSwitch(value1,ResourceUtils.getString(context, "gs_condition_state")))
    }

    override fun initM300() {
        commandText="{G2404/}{G1026}"
        mReadConfigCommend="{G2404?}"
    }

    override fun initM500() {
        commandText="{G2404/}{G1026}"
        mReadConfigCommend="{G2404?}"
    }
}
