/*
 * Configures the setting with code G2122 through a numeric text field. The field after the first
 * "/" of the config string seeds the input, and the input stays empty when there is no slash. The
 * field gets NumberKey0_9 as its key listener and TextIntegerRange(0, 10) as its text watcher.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.aData

import android.content.Context

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class DecodesBeforeOutput
    (context: Context) : ScannerConfigCommand(context) {

    // initM300 and initM500 set identical strings, so an edit to one must be mirrored in the
    // other.
    override fun initM300() {
        commandText="{G2122/}{G1026}"
        mReadConfigCommend="{G2122?}"
    }

    override fun initM500() {
        commandText="{G2122/}{G1026}"
        mReadConfigCommend="{G2122?}"
    }

    override fun initDisplayName() {
        displayName=ResourceUtils.getString(context, "gs_set_DecodesBeforeOutput")
    }

    override fun configCommandInputs(configString: String) {
        val strs=configString.split("/")
        // This is the only sibling whose default is empty text rather than a number, so the field
        // starts blank when no value is read.
        val value1=if(strs.size>1) strs[1] else ""
        val input=InputEditText(value1,ResourceUtils.getString(context, "gs_condition_DecodesBeforeOutput"))
        input.keyListener= NumberKey0_9()
        input.textWatcher= TextIntegerRange(0, 10)
        super.addInput(input)
    }
}
