/*
 * Shows a list of options as a button that opens a single-choice dialog. Each entry of mArrayList
 * supplies a display text under BaseUIConstant.ShowContent and a value under
 * BaseUIConstant.sendContent. show() puts the current display text on the button and attaches the
 * listeners, and each click builds and shows a new dialog. Picking an item updates the button
 * text, the sent value and the display text, then calls the choice callback. A long click goes to
 * the long-click callback when one is set.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

class MySingleChoice(context: Context) : BaseChooseUI(context) {
    private val myButton: Button
    /**
     * Display texts, rebuilt from mArrayList each time the dialog is built; the item click handler
     * reads the chosen text from it by position.
     */
    private var items: Array<CharSequence?>? = null
    private var myCallBackChoice: CallBackChoice? = null
    private var myCallBackLongClick: CallBackLongClick? = null
    /**
     * Optional; when it is null a choice still updates the button and the stored values, and only
     * the notification is skipped.
     */
    fun SetCallBackChoice(myCallBackChoice: CallBackChoice) {
        this.myCallBackChoice = myCallBackChoice
    }

    fun SetCallBackLongClick(myCallBackLongClick: CallBackLongClick) {
        this.myCallBackLongClick = myCallBackLongClick
    }

    override fun getView(): View {
        return myButton
    }

    /**
     * Must be called before the button reacts to taps, since both listeners are attached here.
     */
    override fun show() {
        myButton.setText(this.mDefaultShowContent)
        setListener()
    }

    private fun setListener() {
        myButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SetDialog()
            }
        })
        myButton.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                if (myCallBackLongClick != null) {
                    myCallBackLongClick!!.LongClick()
                }
                // Consumed when handled, so releasing the button does not also run the click
                // listener and open the choice dialog over the long click's one.
                return myCallBackLongClick != null
            }
        })
    }

    private fun SetDialog() {
        val dialog: BaseDialog =
            object : BaseDialog(myContext) {
                override fun setupBuilder(builder: AlertDialog.Builder) {
                    // Stays -1 when no entry's value equals mSendContent, so the dialog opens with
                    // no item checked; if several entries match, the last one is checked.
                    var index = -1
                    items = arrayOfNulls(mArrayList.size)
                    for (i in mArrayList.indices) {
                        if (mArrayList[i][BaseUIConstant.sendContent].toString() == mSendContent) {
                            index = i
                        }
                        items!![i] = mArrayList[i][BaseUIConstant.ShowContent].toString()
                    }
                    builder.setSingleChoiceItems(items, index,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                myButton.setText(items!![which])
                                // which is the tapped position, and items was filled in mArrayList
                                // order, so the same index picks the value that belongs to the
                                // shown text.
                                setSendContent(mArrayList[which][BaseUIConstant.sendContent].toString())
                                mDefaultShowContent = items!![which].toString()
                                if (myCallBackChoice != null) {
                                    myCallBackChoice!!.onChooseData(
                                        mSendContent,
                                        mDefaultShowContent!!
                                    )
                                }
                                // Closes the dialog after one pick; the next click builds a new
                                // one.
                                dialog.cancel()
                            }
                        })
                }
            }
        dialog.initDialog()
        dialog.show()
    }

    init {
        myButton = Button(myContext)
    }
}
