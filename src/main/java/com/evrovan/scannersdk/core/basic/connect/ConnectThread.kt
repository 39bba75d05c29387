/*
 * Base for connection threads that hold a device's streams and a BaseCommController: subclasses
 * supply the streams and dispose(), while sendCommand encodes text as UTF-8 and writes it to
 * mOutputStream, flushing after each write and doing nothing while no stream is set.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.content.Context

import cn.nortaro.fms.support.utils.SdkLogUtils

import java.io.InputStream
import java.io.OutputStream

/**
 * 这是一个连接线程的基类，主要作用接受命令，定义抽象类！
 */
abstract class ConnectThread(myContext: Context, commController: BaseCommController):Thread() {
    abstract fun dispose():Boolean

    var mInputStream: InputStream? = null
    var mOutputStream: OutputStream? = null
    var myContext = myContext
    /**
     * Both overloads synchronize on this thread object, so concurrent commands are written whole,
     * one after another; the log line follows the flush.
     */
    @Synchronized
    open fun sendCommand(commandText: String) {
        if (mOutputStream != null) {
			val output = commandText.toByteArray(Charsets.UTF_8)
            sendCommand(output)

            SdkLogUtils.d( "Send command "+commandText)
        }
    }

    protected var mMaxReceivePacketSize = -1 //The maximum number of characters received
    protected var mMaxTransmitPacketSize = -1 //Send maximum number of characters
    protected var mCommController //The controller to which the scanner inherits
            : BaseCommController = commController

    fun setOnConnectedListener(commController: BaseCommController) {
        mCommController = commController
    }
    @Synchronized
    open fun sendCommand(commandData: ByteArray) {
        if (mOutputStream != null) {
            mOutputStream?.write(commandData)
            mOutputStream?.flush()
        }
    }
}
