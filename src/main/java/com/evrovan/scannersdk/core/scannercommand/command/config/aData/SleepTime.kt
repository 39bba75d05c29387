/*
 * Configures the setting with code G2105 through a numeric text field seeded from the field after
 * the first "/". The default is "5". The field gets NumberKey0_9 as its key listener and
 * TextIntegerRange(0, 240) as its text watcher. Both model hooks set the same write and read
 * strings.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class SleepTime(context: Context) : ScannerConfigCommand(context){
    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_hibernate")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // For "G2105/30", value1 is "30". With no "/", the default "5" is used, which lies inside
        // the 0–240 range set below.
        val value1=if(strs.size>1) strs[1] else "5"
        val etInput0= InputEditText(
            value1,
            ResourceUtils.getString(context, "gs_condition_hibernate")
        )
        etInput0.keyListener=NumberKey0_9()
        etInput0.textWatcher=TextIntegerRange(0,240)
        super.addInput(etInput0)
    }

    override fun initM300() {
        commandText="{G2105/}{G1026}"
        mReadConfigCommend="{G2105?}"
    }

    override fun initM500() {
        commandText="{G2105/}{G1026}"
        mReadConfigCommend="{G2105?}"
    }
}
