/*
 * An input edited as free text: it marks itself with the edit-text UI kind and shows the command
 * unchanged, leaving the watcher and key listener null for callers to set.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import android.text.method.NumberKeyListener

import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.BaseTextWatcher

class InputEditText(sendContent: String, configDescribing: String): InputBase(sendContent, configDescribing) {
    var textWatcher: BaseTextWatcher? = null
    var keyListener: NumberKeyListener? = null

    init {
        mInputUI = BaseUIConstant.editText
        super.mShowContent = sendContent
    }
}
