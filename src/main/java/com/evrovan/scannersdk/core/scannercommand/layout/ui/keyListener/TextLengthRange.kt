/*
 * Text watcher that limits an edit field's text to MaxLength characters by deleting the character
 * before the cursor when a change makes the text too long. beforeTextChanged stores the text in
 * temp, and afterTextChanged reads it with !!. The field must be set through the constructor or
 * setEditText before the first edit.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.Editable
import android.widget.EditText

/**
 * 描述：内容长度限制
 */

class TextLengthRange : BaseTextWatcher {

    private var temp: CharSequence? = null   //临时存放
    private var editStart: Int = 0   //获得光标所在位置
    private var editEnd: Int = 0     //获得光标所在位置
    private var MinLength: Int = 0  //最小长度
    private var MaxLength: Int = 0  //最大长度

    private var myEditText: EditText? = null

    constructor(editText: EditText, MinLength: Int, MaxLength: Int) {
        this.myEditText = editText
        this.MinLength = MinLength
        this.MaxLength = MaxLength
    }

    constructor(MinLength: Int, MaxLength: Int) {
        this.MinLength = MinLength
        this.MaxLength = MaxLength
    }

    override fun setEditText(editText: EditText) {
        this.myEditText = editText
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        temp = s
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        editStart = myEditText!!.selectionStart
        editEnd = myEditText!!.selectionEnd
        if (temp!!.length > MaxLength) {
            // This deletes from one before the selection start to the selection end; with no
            // selection that is the character just before the cursor, so a cursor at 6 gives
            // delete(5, 6).
            s.delete(editStart - 1, editEnd)
            val tempSelection = editStart
            // setText puts the whole text back and can move the cursor, so the start saved above
            // is restored right after.
            myEditText!!.setText(s)
            myEditText!!.setSelection(tempSelection)
        } else if (temp!!.length < MinLength) {
            // 小于最小长度时不做处理
        }

    }
}
