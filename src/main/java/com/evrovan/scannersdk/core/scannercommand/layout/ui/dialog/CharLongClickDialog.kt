/*
 * Offers a two-item menu for one character: delete it, or enter it by its code. The first item
 * calls DeleteChar on the listener. The second builds and opens another dialog with a numeric text
 * field, and its submit button turns the number into a one-character string and passes both to
 * GetValue. The menu is built in the constructor, so callers only set the listener and call show.
 * The listener is read only when an item or button is tapped, so it may be set after construction.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

class CharLongClickDialog(context: Context) : BaseDialog(context) {
    private var myCharLongClickListener: CharLongClickListener? = null
    override fun setupBuilder(builder: AlertDialog.Builder) {
        // The order matters: the click handler below treats position 0 as delete and position 1 as
        // the user-defined character.
        val strings = arrayOf(
            ResourceUtils.getString(mContext, "gs_delete_character"),
            ResourceUtils.getString(mContext, "gs_userdefined_character")
        )
        builder.setTitle(ResourceUtils.getString(mContext, "gs_character_settings"))
        builder.setItems(strings, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                when (which) {
                    0 -> if (myCharLongClickListener != null) {
                        myCharLongClickListener!!.DeleteChar()
                    }

                    1 -> {
                        // A new input dialog is built each time the second item is chosen, so the
                        // field always starts empty.
                        val dialog = object : BaseDialog(mContext) {
                            override fun setupBuilder(builder: AlertDialog.Builder) {
                                builder.setTitle(
                                    ResourceUtils.getString(
                                        mContext,
                                        "gs_character_ascii"
                                    )
                                )
                                val editText = EditText(mContext)
                                editText.keyListener = NumberKey0_9()
                                // The field is passed to TextIntegerRange together with the bounds
                                // 0 and 127.
                                editText.addTextChangedListener(TextIntegerRange(editText, 0, 127))
                                builder.setView(editText)
                                builder.setPositiveButton(
                                    ResourceUtils.getString(
                                        mContext,
                                        "gs_submit"
                                    ), object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            val strKey = editText.text.toString()
                                            val value: Int
                                            // An empty field submits 0; any other text that is not
                                            // a decimal integer makes toInt throw.
                                            value = if (strKey != "") {
                                                strKey.toInt()
                                            } else {
                                                0
                                            }
                                            // The number is taken as a UTF-16 code unit, so 65
                                            // gives the string "A" and 0 gives a string holding
                                            // the null character.
                                            val array = charArrayOf(value.toChar())
                                            // Without a listener the value is dropped, and the
                                            // dialog still closes.
                                            if (myCharLongClickListener != null) {
                                                myCharLongClickListener!!.GetValue(
                                                    String(array),
                                                    value
                                                )
                                            }
                                            dialog.cancel()
                                        }
                                    })
                                builder.setNegativeButton(
                                    ResourceUtils.getString(
                                        mContext,
                                        "gs_cancel"
                                    ), object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            dialog.cancel()
                                        }
                                    })
                            }
                        }
                        dialog.initDialog()
                        dialog.show()
                    }

                    else -> {}
                }
            }
        })
    }

    fun setCharLongClickListener(myCharLongClickListener: CharLongClickListener) {
        this.myCharLongClickListener = myCharLongClickListener
    }

    /**
     * Builds the menu dialog during construction; calling initDialog again would replace
     * mAlertDialog with a newly built one.
     */
    init {
        super.initDialog()
    }
}
