package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

/**
 * Receives the scanner's reply to a config read, one decoded piece at a time.
 */
interface OnConfigDataListener {
    fun ConfigData(value: String)
}
