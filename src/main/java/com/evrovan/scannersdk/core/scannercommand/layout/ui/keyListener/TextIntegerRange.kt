/*
 * Text watcher that clamps an edit field's integer to the range MinNumber to MaxNumber after each
 * change, replacing an out-of-range value with the nearest bound. The field comes from the
 * constructor or setEditText and must be set before the first change.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.Editable
import android.widget.EditText

/**
 * 描述：控制范围大小（int）
 */
class TextIntegerRange : BaseTextWatcher {

    private var MinNumber: Int = 0  //最小范围
    private var MaxNumber: Int = 0  //最大范围
    private var myEditText: EditText? = null

    constructor(editText: EditText, MinNumber: Int, MaxNumber: Int) {
        this.myEditText = editText
        this.MinNumber = MinNumber
        this.MaxNumber = MaxNumber
    }

    constructor(MinNumber: Int, MaxNumber: Int) {
        this.MinNumber = MinNumber
        this.MaxNumber = MaxNumber
    }


    override fun setEditText(editText: EditText) {
        this.myEditText = editText
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Empty text counts as 0, so with a range of 1 to 100 clearing the field puts back "1",
        // and typing "250" becomes "100". Text that is not a plain integer makes parseInt throw.
        val value = if (s.toString() != "") Integer.parseInt(s.toString()) else 0
        if (value > MaxNumber) {
            // Setting the bound re-enters this watcher, which then makes no change because the new
            // value is in range.
            this.myEditText!!.setTextKeepState(MaxNumber.toString())
        } else if (value < MinNumber) {
            this.myEditText!!.setTextKeepState(MinNumber.toString())
        }
    }
}
