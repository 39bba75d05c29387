/*
 * Shows a button that opens a multi-choice dialog over the display strings of mArrayList's rows.
 * Each click clears the selection, rebuilds the dialog and pre-ticks every row whose display
 * string equals a space-separated word of mDefaultShowContent. Submit joins the ticked strings
 * with spaces into the button text and mDefaultShowContent, and derives mSendContent from that
 * text through AllCharacter.GetAllChart; cancel leaves all three unchanged.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.support.utils.ResourceUtils

/*
* 多选列表
* */
class MyMultipleChoice(context: Context) : BaseChooseUI(context) {
    private val mButton: Button = Button(myContext)
    /**
     * Display strings in the order they were ticked; the order of rows in the dialog plays no
     * part.
     */
    private val mSelectedList = ArrayList<String>()
    override fun getView(): View {
        return mButton
    }

    override fun show() {
        mButton.text = mDefaultShowContent
        setListener()
    }

    /////////////////////////////////////////////////////////////////////////////////////private
    private fun SetDialog() {
        val builder = AlertDialog.Builder(myContext)
        val items = arrayOfNulls<CharSequence>(mArrayList.size)

        val checkedItems = BooleanArray(mArrayList.size)
        //设置String[]选项的值
        var i = 0
        while (i < mArrayList.size) {
            items[i] = mArrayList[i][BaseUIConstant.ShowContent].toString()
            i++
        }
        //选择前设置已经选择的项
        setDefaultChoose(checkedItems)
        builder.setMultiChoiceItems(items, checkedItems, DialogInterface.OnMultiChoiceClickListener { _, which, isChecked ->
            if (isChecked) {
                // Appends, so with show text "A C" and then B ticked, submit yields "A C B".
                mSelectedList.add(mArrayList[which][BaseUIConstant.ShowContent].toString())
            } else {
                mSelectedList.remove(mArrayList[which][BaseUIConstant.ShowContent].toString())
            }
        })
        builder.setPositiveButton(ResourceUtils.getString(myContext, "gs_submit"), DialogInterface.OnClickListener {
            dialog, which ->
            val allCharacter = getAllChar()
            mButton.text = allCharacter.trim { it <= ' ' }
            // Keeping the joined text as mDefaultShowContent lets the next opening tick the same
            // rows again.
            mSendContent = AllCharacter.GetAllChart(allCharacter.trim { it <= ' ' })
            mDefaultShowContent = allCharacter.trim { it <= ' ' }
            dialog.cancel()
        })
        builder.setNegativeButton(ResourceUtils.getString(myContext, "gs_cancel"), DialogInterface.OnClickListener {
            dialog, _ ->
            dialog.cancel()
        })
        builder.create().show()

    }

    /*
   * 获得所有选择了的值*/
    private fun getAllChar(): String {
        var allCharacter = ""
        for (i in mSelectedList.indices) {
            allCharacter += (mSelectedList[i] + " ")
        }
        return allCharacter.trim { it <= ' ' }
    }

    /*
   *设置默认项；// false
   */
    private fun setDefaultChoose(checkedItems: BooleanArray): Boolean {
        // mDefaultShowContent must not be null here. Splitting on single spaces, "A B" ticks every
        // row whose display string is exactly A or B, and adds each match to mSelectedList.
        val strings = mDefaultShowContent!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (string in strings) {
            for (i in mArrayList.indices) {
                val string2 = mArrayList[i][BaseUIConstant.ShowContent].toString()
                if (string == string2) {
                    checkedItems[i] = true
                    mSelectedList.add(string2)
                }
            }
        }
        return false
    }


    private fun setListener() {
        mButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cleared first because setDefaultChoose re-adds the pre-ticked strings; without
                // this they would pile up across openings.
                mSelectedList.clear()
                SetDialog()
            }
        })
    }
}
