/*
 * Presents the setting with code G2104 as a single-choice list of four labels, keyed by send
 * values "1" to "4". Unlike its siblings, configCommandInputs adds no input when the config string
 * is blank. Otherwise the field after the first "/" (default "1") picks the preselected label, and
 * both arrays go to buildChoiceList.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class OutputMode(context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_output")
    }

    override fun configCommandInputs(configString: String) {
        // A blank or whitespace-only string skips the whole block, so no InputChoose is added for
        // this command.
        if(configString.isNotBlank()){
            val strs=configString.split("/")
            val value1=if(strs.size>1) strs[1] else "1"
            super.addInput(
                InputChoose(
                    value1,
                    ResourceUtils.getString(context, "gs_condition_output"),
                    BaseUIConstant.singleChoice,
                    GetShow()[value1.toInt()-1],
                    buildChoiceList(
                        GetShow(),
                        GetSend()
                    )
                )
            )
        }
    }

    override fun initM300() {
        commandText="{G2104/}{G1026}"
        mReadConfigCommend="{G2104?}"
    }

    override fun initM500() {
        commandText="{G2104/}{G1026}"
        mReadConfigCommend="{G2104?}"
    }

    /**
     * The label order must follow GetSend, because the two arrays are paired by position.
     */
    fun GetShow():Array<String>{
        return arrayOf(ResourceUtils.getString(context, "gs_output_serialport"),
            ResourceUtils.getString(context, "gs_output_usb"),
                ResourceUtils.getString(context, "gs_output_bluetooth"),
                ResourceUtils.getString(context, "gs_output_usb1"))
    }
    fun GetSend():Array<String>{
        return arrayOf("1","2","3","4")
    }
}
