/*
 * Builds a horizontal row of MySingleChoice widgets, one per space-separated word of
 * mDefaultShowContent, inside a scroll view followed by an add button. The add button appends an
 * empty child, and a long press on a child opens CharLongClickDialog to delete it or set its
 * value. getContent joins every child's content in list order without separators, so children "a"
 * and "b" give "ab".
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.CharLongClickDialog

class MyMultipleSingleChoice(context: Context) : BaseChooseUI(context) {
    private val myLinearLayout: LinearLayout = LinearLayout(myContext)
    private val myHorizontalScrollView: HorizontalScrollView
    private val myChoiceLayout: LinearLayout
    /**
     * Same order as the views in myChoiceLayout; getContent reads only this list.
     */
    private val mySingleList = ArrayList<MySingleChoice>()

    override fun getContent(): String {
        var callBackContent: String=""
        for (myChoice in mySingleList) {
            callBackContent+=myChoice.getContent()
        }
        return callBackContent
    }

    override fun show() {
        // All child views are built here, so mArrayList and a non-null mDefaultShowContent must be
        // set before show(); each call builds them again.
        init()
    }

    override fun getView(): View {
        return myLinearLayout
    }

    //////////////////////////////////////////////////////private
    private fun addSingleChoice(showContent: String) {
        val mySingChoice = MySingleChoice(myContext)
        mySingleList.add(mySingChoice)
        // Every child shares this same list object, and its send content is derived from the word
        // through AllCharacter.GetAllChart.
        mySingChoice.setDefaultChooseData(mArrayList)
        mySingChoice.setDefaultSendContent(AllCharacter.GetAllChart(showContent))
        mySingChoice.setDefaultShowContent(showContent)
        mySingChoice.SetCallBackChoice(object : CallBackChoice {
            override fun onChooseData(mySendContent: String, myShowContent: String) {
            }
        })
        mySingChoice.show()
        // Fixed width of 96 pixels, since LayoutParams sizes are in pixels.
        mySingChoice.getView().layoutParams = LinearLayout.LayoutParams(96, LinearLayout.LayoutParams.WRAP_CONTENT)
        mySingChoice.SetCallBackLongClick(object : CallBackLongClick {

            override fun LongClick() {//长按删除按钮
                val dialog = CharLongClickDialog(myContext)
                dialog.setCharLongClickListener(object : CharLongClickListener {
                    override fun DeleteChar() {
                        // Removing the child from both the layout and the list drops it from view
                        // and from getContent.
                        myChoiceLayout.removeView(mySingChoice.getView())
                        mySingleList.remove(mySingChoice)
                    }
                    override fun GetValue(value: String, number: Int) {
                        //返回对应值
                        (mySingChoice.getView() as Button).text = AllCharacter.GetAllText(value)
                        mySingChoice.setDefaultSendContent(value)
                        mySingChoice.setDefaultShowContent(AllCharacter.GetAllText(value))
                    }
                })
                dialog.show()
            }
        })
        // Goes to the end of the scrolling row; the add button sits outside that row, in
        // myLinearLayout.
        myChoiceLayout.addView(mySingChoice.getView())
    }


    private fun addButton(): ImageButton {
        val button = ImageButton(myContext)
        button.setImageResource(android.R.drawable.ic_input_add)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addSingleChoice("")
            }
        })
        return button
    }

    private fun init() {
        // A trailing space adds no child, because dropLastWhile removes the empty last pieces.
        val strings = mDefaultShowContent!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (string in strings) {
            addSingleChoice(string)
        }
        // Added after the scroll view, so it stays at the right end while the row scrolls.
        myLinearLayout.addView(addButton())
    }

    //创建完之后才可以用
    init {
        myLinearLayout.orientation = LinearLayout.HORIZONTAL
        myHorizontalScrollView = HorizontalScrollView(myContext)
        myChoiceLayout = LinearLayout(myContext)
        myChoiceLayout.orientation = LinearLayout.HORIZONTAL
        myHorizontalScrollView.addView(myChoiceLayout)
        // A weight of 1.0 lets the scroll view take the width left over beside the add button.
        myHorizontalScrollView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        myLinearLayout.addView(myHorizontalScrollView)
    }
}
