/*
 * Persists one integer model setting in private SharedPreferences, using the TAG string as both
 * the file name and the key.
 */
package com.evrovan.scannersdk.core.basic.data

import android.content.Context

object ScannerModelData  {

    private var TAG = "ScannerModel"
    val AllModel = arrayOf("M300","M500")

    fun getModel(myContext: Context):Int{

        val se=myContext.getSharedPreferences(TAG,Context.MODE_PRIVATE)
        // Returns 0 when no model has been saved yet.
        return se.getInt(TAG,0)

    }

    fun saveModel(myContext: Context,model:Int){

        val se= myContext.getSharedPreferences(TAG,Context.MODE_PRIVATE)
        val editor = se.edit()
        editor.putInt(TAG,model)
        // commit writes synchronously, so a getModel call right after sees the new value.
        editor.commit()
    }
}
