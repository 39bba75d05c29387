/*
 * Extends BaseUI with a list of choice rows; setDefaultChooseData stores the given list itself,
 * not a copy.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

abstract class BaseChooseUI(context: Context) : BaseUI(context) {
    var mArrayList = ArrayList<ArrayList<String>>()

    fun setDefaultChooseData(arrayList: ArrayList<ArrayList<String>>) {
        mArrayList = arrayList
    }
}
