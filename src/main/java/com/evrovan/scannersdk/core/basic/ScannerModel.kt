/*
 * Holds the fixed list of scanner model names and persists the chosen one: setModel commits a
 * string to a private preferences file, and getModel reads it back, returning an empty string when
 * nothing was saved.
 */
package com.evrovan.scannersdk.core.basic

import android.content.Context
import android.content.SharedPreferences

/**
 * Scanner model names
 */
object ScannerModel {
    val Items = arrayOf<String>("M300","M300Pro","M100","M500","R1000","R1000U","R1300","R1300U","R1001","X3","X5")
    /**
     * Each named constant is taken from Items by position, so reordering the array changes what
     * every constant holds.
     */
    val M300 = Items[0]
    val M300Pro = Items[1]
    val M100 = Items[2]
    val M500 = Items[3]
    val R1000 = Items[4]
    val R1000U = Items[5]
    val R1300 = Items[6]
    val R1300U = Items[7]
    val R1001 = Items[8]
    val X3 = Items[9]
    val X5 = Items[10]

    private var TAG = "ScannerModel"


    fun getModel(myContext: Context): String {
        val sharedata = myContext.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        return sharedata.getString(TAG, "")!!
    }

    fun setModel(myContext: Context, value: String) {
        val shared: SharedPreferences = myContext.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
        val editor = shared.edit()
        editor.putString(TAG, value)
        editor.commit()
    }

}
