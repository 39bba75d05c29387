/*
 * Bridges connection events to the app. The public on… methods wrap their arguments in a Message
 * and post it to mHandler; name/data and error/source pairs are first packed into a JSON string.
 * handleMessage then runs on the handler's looper and notifies connectListener, and it sends an
 * Intent broadcast when SdkReceiveConfig.sendBroadcast is on. Each raw byte is broadcast, passed
 * to the listener and queued into dataProcessUnit, which is constructed with this controller.
 * Battery readings go out through a listener installed on mScannerReceivedData in init.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message

import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.data.ScannerReceivedData
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.dataprocess.DataProcessUnit
import com.evrovan.scannersdk.support.basic.IDisposable

import org.json.JSONObject

open class BaseCommController(context: Context) : IDisposable {
    /**
     * Message codes for mHandler; handleMessage matches msg.what against them, so each value must
     * stay distinct.
     */
    val MSG_CONNECTED = 10
    val MSG_CONNECT_FAILED = 20
    val MSG_DISCONNECTED = 30
    val MSG_RAW_DATA_RECEIVED = 40
    val MSG_RAW_DATA_RECEIVE_ERROR = 45
    val MSG_DATA_RECEIVED = 50
    val MSG_COMMAND_RESPONSE = 60
    val MSG_COMMAND_NO_RESPONSE = 70


    private var mContext: Context = context
    /**
     * Receives every raw byte through queue() in processReceivedRawData and is disposed together
     * with this controller.
     */
    val dataProcessUnit = DataProcessUnit(this)
    /**
     * Turns MSG_DATA_RECEIVED payloads into display strings and carries the battery listener
     * installed in init.
     */
    private val mScannerReceivedData: ScannerReceivedData = ScannerReceivedData()


    //region 自定义监听器实现
    var connectListener: CommunicateListener? = null
    var isActivated: Boolean = true

    //endregion
    init {
        //region 设置电量数据监听器
        mScannerReceivedData.batteryDataListener = object: ScannerReceivedData.BatterDataListener{
            // Forwards the reading to connectListener first and then optionally broadcasts it;
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach apps in the stopped
            // state.
            override fun onBatteryPercentageChange(
                voltage: String,
                percentage: String
            ) {
                connectListener?.onBatteryDataReceived(voltage,percentage)

                if (SdkReceiveConfig.sendBroadcast) {
                    //广播发送电量数据
                    val intent = Intent()
                    intent.action = SdkBroadcastConfig.getBatteryDataAction
                    intent.putExtra("GetBatteryVoltageData", voltage)
                    intent.putExtra("GetBatteryPercentageData", percentage)
                    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    mContext.sendBroadcast(intent)
                }
            }
        }
        //endregion
    }
    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so the
     * controller must be created on a thread that has one; all listener callbacks and broadcasts
     * below then run on that thread, whatever thread posted the message.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val msgID = msg.what
            if (msgID == MSG_CONNECTED) {
                connectListener?.onConnected()
            } else if (msgID == MSG_DATA_RECEIVED) {
                //将二进制数据解析为可显示的字符串数据
                val receivedData = mScannerReceivedData.processData(msg.obj.toString())
                if (SdkReceiveConfig.isAddChar) {
                }
                //处理扫描到的数据（解析、广播、键盘信息发送、扫描记录显示）
                if (connectListener != null && receivedData != "") {
                    connectListener?.onDataReceived(receivedData)
                }
                if (receivedData != "") {
                    if (SdkReceiveConfig.sendBroadcast) {
                        //广播发送扫描到的数据
                        val intent = Intent()
                        intent.action = SdkBroadcastConfig.getDataAction
                        intent.putExtra("GetData", receivedData)
                        mContext.sendBroadcast(intent)
                    }
                }
            } else if (msgID == MSG_RAW_DATA_RECEIVED) {
                //Notify listener
                processReceivedRawData(msg.obj as Byte)
            } else if (msgID == MSG_RAW_DATA_RECEIVE_ERROR) {
                // The payload is the JSON built in onRawDataReceiveError; getString throws
                // JSONException when a key is missing, so this branch relies on that method being
                // the only sender of this code.
                val errObj = JSONObject(msg.obj.toString())
                connectListener?.onRawDataReceiveError(errObj.getString("errorMessage"),errObj.getString("source"))

            } else if (msgID == MSG_COMMAND_RESPONSE) {
                // Unpacks the pair from onCommandResponse: for example {"name":"X","data":"Y"}
                // yields onCommandCallback("X","Y"), followed by a broadcast with the same two
                // values.
                val resObj = JSONObject(msg.obj.toString())
                //Notify listener
                connectListener?.onCommandCallback(resObj.getString("name"),resObj.getString("data"))

                //Send broadcast
                sendCommandCallBackData(resObj.getString("name"),resObj.getString("data"))
            } else if (msgID == MSG_COMMAND_NO_RESPONSE) {
                //Notify listener
                connectListener?.onCommandNoResponse(msg.obj.toString())
                //Send broadcast
                sendCommandNoResponseData(msg.obj.toString())
            } else if (msgID == MSG_DISCONNECTED) {
                connectListener?.onDisconnected()
            } else if (msgID == MSG_CONNECT_FAILED) {
                if(connectListener!=null)
                    connectListener?.onConnectFailure(msg.obj.toString())
            }
        }
    }

    /**
     * Process raw data
     * @param dataByte Byte
     */
    private fun processReceivedRawData(dataByte: Byte) {
        // Order per byte: broadcast, then the listener, then dataProcessUnit.queue; the byte
        // reaches the parser even when broadcasting is off or no listener is set.
        if(SdkReceiveConfig.sendBroadcast) {
            //Send broadcast
            val intent = Intent()
            intent.action =
                SdkBroadcastConfig.getRawDataAction
            intent.putExtra("GetData", dataByte)
            mContext.sendBroadcast(intent)
        }
        //Notify listener
        connectListener?.onRawDataReceived(dataByte)
        //将所有接收的0x00-0xFF数据通过DataProcessUnit进行处理：对于不满足拼包规则的数据会通过广播返回，对于可解析的数据将放入临时缓冲区等待下次解析
        dataProcessUnit.queue(dataByte)
    }

    //接收广播：构造广播数据
    private fun sendCommandCallBackData(commandName: String, commandResponseStr:String) {
        if(SdkReceiveConfig.sendBroadcast) {
            val intent = Intent()
            intent.action = SdkBroadcastConfig.getCommandCallBackAction
            //接收广播：构造广播数据GetCommandDisplayName
            intent.putExtra(
                "GetCommandDisplayName",
                commandName
            )
            //接收广播：构造广播数据GetCommandResponse
            intent.putExtra(
                "GetCommandResponse",
                commandResponseStr
            )
            mContext.sendBroadcast(intent)
        }
    }

    private fun sendCommandNoResponseData(errorMsg: String) {
        if(SdkReceiveConfig.sendBroadcast) {
            //广播发送指令未反馈信息
            val intent = Intent()
            intent.action = SdkBroadcastConfig.getCommandNoResponseAction
            intent.putExtra("GetErrorMessage", errorMsg)
            mContext.sendBroadcast(intent)
        }
    }
    /**
     * Only dataProcessUnit is disposed; connectListener and any messages already queued on
     * mHandler stay in place, so callbacks can still arrive after this call.
     */
    override fun dispose() {
        dataProcessUnit.dispose()
    }

    /**
     * 指令未反馈事件
     * @param errorMessage String
     */

    fun onCommandNoResponse(errorMessage:String) {
        mHandler.obtainMessage(MSG_COMMAND_NO_RESPONSE,errorMessage).sendToTarget()
    }

    /**
     *
     * 指令反馈事件
     * @param name String
     * @param data String
     */
    fun onCommandResponse(name: String, data: String) {
        // Both strings are packed into one JSON object because a Message carries a single obj;
        // handleMessage reads them back under the same keys.
        val resObj = JSONObject()
        resObj.put("name",name)
        resObj.put("data",data)
        mHandler.obtainMessage(MSG_COMMAND_RESPONSE,resObj.toString()).sendToTarget()
    }

    /**
     * 连接失败事件
     * @param errorMessage String
     */
    fun onConnectFailed(errorMessage: String) {
        mHandler.obtainMessage(MSG_CONNECT_FAILED,errorMessage).sendToTarget()
    }

    /**
     * 连接成功事件
     */
    fun onConnected() {
        // Posts without a payload; the listener's onConnected runs later on the handler thread,
        // not inside this call.
        mHandler.obtainMessage(MSG_CONNECTED).sendToTarget()
    }

    /**
     * 数据接收事件，当数据被解析后回调向上传递
     * @param data String
     */
    fun onDataReceived(data: String) {
        mHandler.obtainMessage(MSG_DATA_RECEIVED,data).sendToTarget()
    }

    /**
     * 连接中断（关闭）事件
     */
    fun onDisconnected() {
        mHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget()
    }
    /**
     * 原始数据接收失败事件
     * @param errorMessage String
     * @param source String
     */
    fun onRawDataReceiveError(errorMessage: String, source:String) {

        val errObj = JSONObject()
        errObj.put("errorMessage",errorMessage)
        errObj.put("source",source)
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVE_ERROR,errObj.toString()).sendToTarget()

    }
    /**
     * 原始数据接收事件
     * @param dataByte Byte
     */
    fun onRawDeviceDataReceived(dataByte: Byte) {
        // The byte is boxed into msg.obj and cast back to Byte in handleMessage before
        // processReceivedRawData handles it.
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVED,dataByte).sendToTarget()
    }

}
