/*
 * Connects to a scanner through a bound Android USB host service. startSession must run first: it
 * creates the comm and command controllers, then binds UsbHostService through a
 * UsbHostServiceConnection and, if requested, binds the floating scan button service. connect
 * passes the comm controller to the bound service and links the floating button to this session.
 * sendData and disconnect forward to the service held by mServiceConn. endSession unbinds both
 * connections.
 */
package com.evrovan.scannersdk.core.session.usbhost.connect

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonService
import com.evrovan.scannersdk.core.session.usbhost.service.FloatingScanButtonServiceConnection
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostService
import com.evrovan.scannersdk.core.session.usbhost.service.UsbHostServiceConnection

/**
 * System UsbHost
 *
 */

class UsbHostConnectSession
/**
 * UsbHost
 * @param context
 * @param showFloatingButton
 */(override val context: Context, private val showFloatingButton: Boolean = true) :
    IConnectSession {

    /** 調用指令控制器 */
    lateinit var commandController: CommandController
    /**
     * 设置悬浮球服务
     *
     * @param floatingScanButtonService 悬浮球服务对象
     */
    /** 扫码悬浮球服务对象  */
    var floatingScanButtonService: FloatingScanButtonService? = null
        get() = mFloatingScanButtonServiceConnection?.service
    /** UsbHost服务连接对象  */
    internal var mServiceConn: UsbHostServiceConnection? = null
    /** UsbHost服务Intent  */
    internal var mServiceIntent: Intent? = null
    /** 悬浮球服务连接对象  */
    internal var mFloatingScanButtonServiceConnection: FloatingScanButtonServiceConnection? = null

    /** 連接控制器  */
    override lateinit var commController: BaseCommController

    // The SDK is initialized with this session's context only if nothing has done so yet, so
    // building several sessions does not re-initialize it.
    init {
        if (!SdkContext.isInitialized) {
            SdkContext.initSdk(this.context)
        }
    }

    /**
     * 连接失败
     * @param errorMsg 错误信息
     */
    private fun onConnectFailed(errorMsg: String) {
        // The error goes to the listener on commController, which is lateinit, so this depends on
        // startSession having run first.
        SdkLogUtils.logError("BluetoothConnectionSession", errorMsg)
        commController.connectListener?.onConnectFailure(errorMsg)
    }

    /**
     * 连接对象
     */
    override fun connect() {
        if (mServiceConn == null || !mServiceConn!!.isRunning)
            onConnectFailed("UsbHost connection service not started yet!!")

        // bindService is asynchronous, so the connection may not hold the service yet; the comm
        // controller is handed over only once it does.
        if (mServiceConn!!.service != null) {
            mServiceConn!!.service!!.setCommController(commController)
        }
        if (showFloatingButton)
            // Skipped until the floating button service is bound; the getter reads it from its
            // connection and is null until that connection has received the service.
            floatingScanButtonService?.setConnectSession(this)

        // If the UsbHost service is not bound yet or not running, the session is ended, which
        // unbinds both services.
        if (mServiceConn!!.service?.isRunning() != true)
            endSession()
    }

    // The service is disconnected but both bindings are kept; any exception, including a null
    // connection before startSession, is logged instead of thrown.
    override fun disconnect() {
        try {
            if (mServiceConn!!.service != null) {
                mServiceConn!!.service!!.disconnect()
            }
        } catch (ex: Exception) {
            Log.e("BluetoothConnectSession", ex.toString())
        }

    }

    // Each unbind has its own try, so a failure unbinding the UsbHost service, such as one that
    // was never bound, does not stop the floating button service from being unbound.
    override fun endSession() {
        try {
            if (mServiceConn != null) {
                context.applicationContext.unbindService(mServiceConn!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The floating button connection is only created when showFloatingButton is true, so there
        // is nothing to unbind otherwise.
        if (showFloatingButton) {
            try {
                if (mFloatingScanButtonServiceConnection != null) {
                    context.applicationContext.unbindService(mFloatingScanButtonServiceConnection!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     *@return 连接状态
     */
    override fun isConnected(): Boolean {
        // Returns false before startSession; after that it follows the connection's running flag.
        return if (mServiceConn != null) mServiceConn!!.isRunning else false
    }
    /** 原始指令  */
    override fun sendData(text: String) {
        // Text is dropped without any error when the connection is not running or the service is
        // not bound yet.
        if (mServiceConn != null && mServiceConn!!.isRunning)
            if (mServiceConn!!.service != null) {
                mServiceConn!!.service!!.sendData(text)
            }
    }

    /**
     * 设置连接事件监听
     *
     * @param listener
     */
    fun setConnectListener(listener: CommunicateListener) {
        // commController is created in startSession, so this must be called after it.
        commController.connectListener = listener
    }

    override fun startSession() {
        // The controllers are created before binding so that onConnectFailed, connect and
        // setConnectListener can use them.
        commController = BaseCommController(context)
        commandController = CommandController(this)
        mServiceIntent = Intent(context, UsbHostService::class.java)
        mServiceConn = UsbHostServiceConnection()
        // bindService returns false when the service cannot be bound; the failure is reported, but
        // the floating button service is still bound afterward.
        if (!context.applicationContext.bindService(mServiceIntent!!, mServiceConn!!, Context.BIND_AUTO_CREATE))
            onConnectFailed("Bind bluetooth service failed")

        if (showFloatingButton) {
            mFloatingScanButtonServiceConnection = FloatingScanButtonServiceConnection()
            context.applicationContext.bindService(
                Intent(context, FloatingScanButtonService::class.java),
                mFloatingScanButtonServiceConnection!!,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    // The byte overload follows the same rules as the text one: data is sent only while the
    // connection is running and holds a bound service.
    override fun sendData(data: ByteArray) {
        if (mServiceConn != null && mServiceConn!!.isRunning)
            if (mServiceConn!!.service != null) {
                mServiceConn!!.service!!.sendData(data)
            }
    }
}
