/*
 * Callback receiving a choice's value to send and its shown text.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CallBackChoice {
    fun onChooseData(mySendContent: String, myShowContent: String)
}
