/*
 * Wraps one EditText whose current text, not mSendContent, is returned as content; show() fills it
 * with the default show text.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.text.method.NumberKeyListener
import android.view.View
import android.widget.EditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.BaseTextWatcher

class MyEditText(context: Context) : BaseUI(context) {

    private val myEditText = EditText(myContext)

    override fun getContent(): String {
        return myEditText.text.toString()
    }

    /**
     * Replaces the key listener but adds the watcher, so each call stacks one more watcher; the
     * watcher is given the field before it starts listening.
     */
    fun setEnterType(keyListener: NumberKeyListener, textWatcher: BaseTextWatcher) {
        myEditText.keyListener = keyListener
        textWatcher.setEditText(myEditText)
        myEditText.addTextChangedListener(textWatcher)
    }

    override fun show() {
        myEditText.setText(mDefaultShowContent)
    }

    override fun getView(): View {
        return myEditText
    }
}
