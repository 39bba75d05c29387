/*
 * Contract for a connection session that sends text or bytes to a device, manages the connect and
 * session lifecycle, and exposes a replaceable BaseCommController.
 */
package com.evrovan.scannersdk.core.basic.interfaces

import android.content.Context

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

interface IConnectSession {
    /*
     * 获取连接上下文
     * */
    val context: Context

    fun sendData(text: String)

    /*
      * 使用data连接模式发送数据
      * */
    fun sendData(data : ByteArray)

    fun connect()

    fun disconnect()
    fun endSession()
    fun startSession()

    fun isConnected(): Boolean

    var commController : BaseCommController

}
