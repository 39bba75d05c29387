package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.TextWatcher
import android.widget.EditText

/**
 * A watcher that is told which EditText it corrects before it is attached.
 */
abstract class BaseTextWatcher : TextWatcher {
    abstract fun setEditText(editText: EditText)
}
