/*
 * Presents the setting with code G1071 as a single-choice list of two labels, paired with the send
 * values "2" and "3". configCommandInputs reads the field after the first "/" and defaults to "2".
 * It picks the preselected label from GetShow and passes GetShow and GetSend together to
 * buildChoiceList.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.support.utils.ResourceUtils

class Change(context: Context) : ScannerConfigCommand(context) {
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_buzzer")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // The value must be "2" or "3". The label is GetShow()[value - 2], so "2" picks the first
        // entry and "3" the second. Other numbers index outside the two-element array, and
        // non-numeric text makes toInt throw.
        val value1=if(strs.size>1) strs[1] else "2"
        super.addInput(
            InputChoose(
                value1,
                ResourceUtils.getString(context, "gs_condition_output"),
                BaseUIConstant.singleChoice,
                GetShow()[value1.toInt()-2],
                buildChoiceList(GetShow(),GetSend())
            )
        )
    }

    override fun initM300() {
        commandText="{G1071/}{G1026}"
        mReadConfigCommend="{G1071?}"
    }

    override fun initM500() {
        commandText="{G1071/}{G1026}"
        mReadConfigCommend="{G1071?}"
    }

    /**
     * Keep this array in the same order as GetSend, because position i of each is paired and the
     * preselection lookup also depends on position.
     */
    fun  GetShow():Array<String>{
        return arrayOf(ResourceUtils.getString(context, "从模式"),
            ResourceUtils.getString(context, "主模式"))
    }
    fun GetSend():Array<String>{
        return arrayOf("2","3")
    }
}
