package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

/**
 * Events of BluetoothLeService: each received byte, the link coming up, failing and going down.
 */
internal interface BluetoothLeServiceListener {
    fun onDataReceived(data: Byte)
    fun onConnected()
    fun onConnectFailed(errorMessage: String?)
    fun onDisconnected()
}
