package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

/**
 * Receives the scanner's reply to a read command, one decoded piece at a time.
 */
interface OnReadDataListener {
    fun Read(value: String)
}
