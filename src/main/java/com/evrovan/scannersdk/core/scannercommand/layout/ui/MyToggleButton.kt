/*
 * Shows an on/off setting as a ToggleButton whose text follows its state and whose sent value is
 * "1" when checked and "0" when not. show() attaches the listener first, then applies
 * mDefaultShowContent.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.ToggleButton

import com.evrovan.scannersdk.support.utils.ResourceUtils

class MyToggleButton(context: Context) : BaseUI(context) {
    private val myToggleButton: ToggleButton
    override fun getView(): View {
        return myToggleButton
    }

    override fun show() {
        SetListener()
        // Throws NumberFormatException if mDefaultShowContent is not an integer; values other than
        // 0 and 1 leave the text and checked state untouched.
        when (Integer.valueOf(mDefaultShowContent)) {
            0 -> myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_close")
            1 -> {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_open")
                // The listener is already attached, so this change also runs it and sets the sent
                // value to "1"; the 0 branch changes no state, so the sent value stays as it was.
                myToggleButton.isChecked = true
            }

            else -> {}
        }
    }

    private fun SetListener() {
        myToggleButton.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked ->
            if (isChecked) {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_open")
                setSendContent("1")
            } else {
                myToggleButton.text = ResourceUtils.getString(myContext, "gs_condition_close")
                setSendContent("0")
            }
        }
    }

    init {
        myToggleButton = ToggleButton(myContext)
    }
}
