/*
 * Key listener accepting only ASCII digits, with numeric input type.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.InputType
import android.text.method.NumberKeyListener

/**
 *
 * 描述：只允许输入数字 0-9
 */
class NumberKey0_9 : NumberKeyListener() {

    public override fun getAcceptedChars(): CharArray {
        return "0123456789".toCharArray()
    }

    /**
     * TYPE_CLASS_NUMBER asks the soft keyboard for a number pad.
     */
    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_NUMBER
    }
}
