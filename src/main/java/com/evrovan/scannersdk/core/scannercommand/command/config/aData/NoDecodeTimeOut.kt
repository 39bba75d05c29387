/*
 * Configures the setting with code G2121 through a numeric text field. It uses NumberKey0_9 as its
 * key listener and TextIntegerRange(1, 4095) as its text watcher. The seed value is the field
 * after the first "/" of the config string, defaulting to "1". initM300 and initM500 set identical
 * strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

/*
扫描超时输出
 */
class NoDecodeTimeOut (context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_NoDecodeTimeOut")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // The default "1" sits at the lower bound of the 1–4095 range given to TextIntegerRange
        // below.
        val value1=if(strs.size>1) strs[1] else "1"
        val input=InputEditText(value1,
            ResourceUtils.getString(context, "gs_condition_NoDecodeTimeOut"))
        input.keyListener= NumberKey0_9()
        input.textWatcher= TextIntegerRange(1, 4095)
        super.addInput(input)
    }

    override fun initM300() {
        commandText="{G2121/2}{G1026}"
        mReadConfigCommend="{G2121?}"
    }

    override fun initM500() {
        commandText="{G2121/2}{G1026}"
        mReadConfigCommend="{G2121?}"
    }
}
