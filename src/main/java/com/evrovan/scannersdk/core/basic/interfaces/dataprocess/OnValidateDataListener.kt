package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

/**
 * Receives decoded data while it is being validated; takes precedence over the other listeners.
 */
interface OnValidateDataListener {
    fun Validate(value: String)
}
