package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

/**
 * Choices of the character long-click menu: delete the character, or use the one typed by code.
 */
interface CharLongClickListener {
    fun DeleteChar()
    fun GetValue(value: String, number: Int)
}
