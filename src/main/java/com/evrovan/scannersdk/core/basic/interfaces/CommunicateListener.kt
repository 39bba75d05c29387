/*
 * Receives connection events, decoded text, command replies, raw bytes and battery readings from a
 * connection; every callback has an empty default body, so implementers override only what they
 * need.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface CommunicateListener {
    /*
    * onConnected 连接成功
    * */
    fun onConnected(){}

    /*
    * onDataReceived 接收到数据
    * */
    fun onDataReceived(data : String){}

    /*
    * onDisconnected 连接断开
    * */
    fun onDisconnected(){}

    /*
    * onConnectFailure 连接失败
    * */
    fun onConnectFailure(errorMessage : String){}

    /*
    * onCommandCallback 命令回调
    * */
    fun onCommandCallback(name : String, data : String){}
    /*
    * 未应答
    * */
    fun onCommandNoResponse(  errorMessage : String){}
    /**
     * Delivers one byte per call, unlike onDataReceived, which carries a String.
     */
    fun onRawDataReceived(data: Byte){}
    fun onRawDataReceiveError(errorMessage: String, source : String){}

    fun onBatteryDataReceived(voltage: String, percentage: String) {}
}
