/*
 * Configures the setting with code G2110 through a numeric text field. It uses NumberKey0_9 as its
 * key listener and TextIntegerRange(0, 100) as its text watcher. The field after the first "/" of
 * the config string seeds the input, defaulting to "1". initM300 and initM500 set the same write
 * and read strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

/*
上传电量百分比
 */

class UploadBattery (context: Context) : ScannerConfigCommand(context){

    override fun initM300() {
        commandText="{G2110/}{G1026}"
        mReadConfigCommend="{G2110?}"
    }

    override fun initM500() {
        commandText="{G2110/}{G1026}"
        mReadConfigCommend="{G2110?}"
    }

    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_upload_battery")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // For "G2110/20", value1 is "20". Without a "/", the default "1" is used, which lies
        // inside the 0–100 range given below.
        val value1=if(strs.size>1) strs[1] else "1"
        val input=InputEditText(value1,
            ResourceUtils.getString(context, "gs_condition_upload_battery"))
        input.keyListener= NumberKey0_9()
        input.textWatcher= TextIntegerRange(0, 100)
        super.addInput(input)
    }
}
