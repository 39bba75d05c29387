/*
 * Callbacks for a Bluetooth pairing result: success with its link type, failure text, or a PIN
 * request.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface BluetoothPairListener {
    /*
    * isBle true 蓝牙类型BLE，false 经典蓝牙
    * */
    fun onPairSuccess(isBle : Boolean)
    fun onFailure(errorMessage : String)
    /*
    * 非配对连接时，可以手动输入密码
    * */
    fun onRequestPin( )
}
