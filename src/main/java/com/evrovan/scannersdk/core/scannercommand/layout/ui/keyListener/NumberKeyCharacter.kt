/*
 * Key listener that accepts the 128 character codes 0 through 127 and reports a plain text input
 * type.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.InputType
import android.text.method.NumberKeyListener

/**
 *
 * 描述：只允许输入ASCII字符
 */
class NumberKeyCharacter : NumberKeyListener() {

    public override fun getAcceptedChars(): CharArray {
        val ch = CharArray(128)
        for (i in ch.indices) {
            ch[i] = i.toChar()
        }
        return ch
    }


    override fun getInputType(): Int {
        return InputType.TYPE_CLASS_TEXT
    }
}
