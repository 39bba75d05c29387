/*
 * Presents the setting with code G2101 as a single-choice list of five labels, paired with send
 * values "0" to "4". configCommandInputs reads the field after the first "/", defaulting to "3".
 * It uses that value directly as the index of the preselected label, then passes both arrays to
 * buildChoiceList.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class TriggerMode(context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_triggermode")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        val value1=if(strs.size>1) strs[1] else "3"

        super.addInput(
            InputChoose(
                value1,
                ResourceUtils.getString(context, "gs_condition_triggermode"),
                BaseUIConstant.singleChoice,
                getShow()[value1.toInt()],
                buildChoiceList(getShow(),getSend())
            )
        )
    }

    /**
     * These five labels follow the order of getSend, and reordering either array breaks both the
     * pairing and the preselection lookup.
     */
    fun getShow():Array<String>{
        return arrayOf(ResourceUtils.getString(context, "gs_triggermode_sequence"),
            ResourceUtils.getString(context, "gs_triggermode_sequence_oneoutput"),
            ResourceUtils.getString(context, "gs_triggermode_externamleave"),
            ResourceUtils.getString(context, "gs_triggermode_externaledge"),
                ResourceUtils.getString(context, "gs_triggermode_serialdata"))
    }
    fun getSend():Array<String>{
        return arrayOf("0","1","2","3","4")
    }

    override fun initM300() {
        commandText="{G2101/}{G1026}"
        mReadConfigCommend="{G2101?}"
    }

    override fun initM500() {
        commandText="{G2101/}{G1026}"
        mReadConfigCommend="{G2101?}"
    }
}
