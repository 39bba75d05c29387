/*
 * Exposes the scanner setting with code G2351 as an on/off switch, with the same write and read
 * strings for both M300 and M500. configCommandInputs seeds the switch from the field after the
 * first "/" of the config string. When there is no slash it uses "1".
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputStateSwitch
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Buzzer(context: Context) : ScannerConfigCommand(
    context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_buzzer")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // For "G2351/0", split gives ["G2351","0"], so value1 is "0". A string without "/" splits
        // into one element, so the default applies.
        val value1=if(strs.size>1) strs[1] else "1"
        super.addInput(InputStateSwitch(value1,ResourceUtils.getString(context, "gs_condition_state")))
    }

    override fun initM300() {
        commandText="{G2351/}{G1026}"
        mReadConfigCommend="{G2351?}"
    }

    override fun initM500() {
        commandText="{G2351/}{G1026}"
        mReadConfigCommend="{G2351?}"
    }
}
