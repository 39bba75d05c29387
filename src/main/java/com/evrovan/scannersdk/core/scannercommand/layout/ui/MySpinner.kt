/*
 * Shows the options of mArrayList in a drop-down Spinner, listing each entry's ShowContent text
 * and storing its sendContent value through setSendContent whenever an item is selected. show()
 * attaches the listener, fills a new adapter in list order, then preselects the entry whose value
 * equals mSendContent.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class MySpinner(context: Context) : BaseChooseUI(context) {
    private val mySpinner: Spinner
    override fun getView(): View {
        return mySpinner
    }

    override fun show() {
        setListener()
        val myAdapter = ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_item)
        myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Stays -1 when no entry matches, leaving the spinner's own default selection; with
        // duplicate values the last match wins.
        var selection = -1
        for (i in mArrayList.indices) {
            val title: String = mArrayList[i][BaseUIConstant.ShowContent].toString()
            val item: String = mArrayList[i][BaseUIConstant.sendContent].toString()
            myAdapter.add(title)
            if (item == mSendContent) {
                selection = i
            }
        }
        mySpinner.adapter = myAdapter
        // Setting the adapter resets the selection, so select afterwards
        if (selection >= 0) {
            mySpinner.setSelection(selection)
        }
    }

    private fun setListener() {
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads the spinner's current position rather than the position argument; either
                // one indexes mArrayList, because the adapter was filled in the same order.
                setSendContent(
                    mArrayList[mySpinner.selectedItemPosition][BaseUIConstant.sendContent].toString()
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    init {
        mySpinner = Spinner(myContext)
    }
}
