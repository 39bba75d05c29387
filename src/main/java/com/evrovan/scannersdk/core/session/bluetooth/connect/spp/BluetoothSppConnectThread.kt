/*
 * Opens an RFCOMM Bluetooth socket to a bonded device on its own thread, then watches a receive
 * thread until the link ends. run calls startDevice, which checks bonding, creates and connects
 * the socket, and tries a reflective channel-1 socket when the first connect throws; it then
 * stores the socket's streams, and on Android M and later its packet sizes, in the inherited
 * fields. Each failure in startDevice is reported to the controller before it returns false. On
 * success run starts a BluetoothSppDataReceiveThread over those streams, reports onConnected, and
 * polls every 500 ms. When the reader stops, dies or the socket disconnects, dispose stops the
 * reader, closes the streams and socket, and reports onDisconnected.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import android.util.Log

import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

import java.io.IOException
import java.util.UUID

/**
 * 蓝牙Socket
 *
 */
internal class BluetoothSppConnectThread(context: Context, device: BluetoothDevice, commController: BaseCommController): ConnectThread(context, commController) {
    val TAG = "BTSppConnectThread"
    /**
     * Null until startDevice creates it. It is replaced by the fallback socket when the first
     * connect fails, and dispose closes it.
     */
    var mBluetoothSocket:BluetoothSocket? = null
    /**
     * Created in run only after startDevice succeeds. dispose stops it and sets it back to null,
     * which also ends the watch loop in run.
     */
    var mDataReceiveThread: BluetoothSppDataReceiveThread? = null
    var mBluetoothDevice: BluetoothDevice? = null
    val MY_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    init {
        this.mBluetoothDevice = device
    }

    /**
     * Adds the "[GS]" prefix before passing the text to the controller's failure callback.
     */
    private fun sendConnectionFailedMessage(message: String) {
        mCommController.onConnectFailed("[GS]${message}")
    }

    /**
     * 开始连接至蓝牙
     */
    private fun startDevice(): Boolean {
        //检查是否已配对
        if (mBluetoothDevice!!.bondState == BluetoothDevice.BOND_NONE) {
            // This message goes straight to the controller, without the "[GS]" prefix that
            // sendConnectionFailedMessage adds.
            mCommController.onConnectFailed("Device is not paired yet")
            return false
        }
        //初始化Socket
        try {
            mBluetoothSocket = mBluetoothDevice!!.createRfcommSocketToServiceRecord(MY_UUID)
        } catch (e: IOException) {
            e.printStackTrace()
            sendConnectionFailedMessage("Socket init failed ${SdkUtils.getErrorMessage(e)}")
            return false
        }
        //连接蓝牙
        try {
            // connect blocks until the link is up or throws IOException.
            mBluetoothSocket!!.connect()
        } catch (connectException: IOException) {
            connectException.printStackTrace()
            try {
                try {
                    // The failed socket is closed before the fallback one is made. A close error
                    // is only printed, so the fallback is still tried.
                    mBluetoothSocket?.close()
                } catch (closeException: Exception) {
                    closeException.printStackTrace()
                }
                try {
                    // The fallback calls the device's createRfcommSocket method by reflection with
                    // channel 1. Any error in the lookup, invoke, cast or connect goes to the
                    // outer catch.
                    SdkLogUtils.e("trying fallback...")
                    // Fallback to (reflective)
                    mBluetoothSocket =
                        mBluetoothDevice!!.javaClass.getMethod(
                            "createRfcommSocket",
                            Int::class.javaPrimitiveType
                        ).invoke(mBluetoothDevice, 1) as BluetoothSocket
                    mBluetoothSocket!!.connect()
                } catch (e: Exception) {
                    throw e
                }
            } catch (connectException2: Exception) {
                connectException2.printStackTrace()
                sendConnectionFailedMessage("Connection failed ${SdkUtils.getErrorMessage(connectException2)}")
                try {
                    // The socket is closed and cleared here. If close throws, a second failure
                    // message is sent and the field keeps the old socket.
                    mBluetoothSocket!!.close()
                    mBluetoothSocket = null
                } catch (closeException: IOException) {
                    closeException.printStackTrace()
                    sendConnectionFailedMessage("Socket close failed")
                }
                return false
            }
        }

        //初始化流
        try {
            mInputStream = mBluetoothSocket!!.inputStream
            // The packet-size properties exist only from API 23 (M). On older versions the
            // inherited size fields keep the values they already hold.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mMaxReceivePacketSize = mBluetoothSocket!!.maxReceivePacketSize
            }
        } catch (e: IOException) {
            e.printStackTrace()
            sendConnectionFailedMessage("Get input stream failed")
            // dispose also closes the socket and calls onDisconnected, so the controller gets both
            // the failure and the disconnect.
            dispose()
            return false
        }
        try {
            mOutputStream = mBluetoothSocket!!.outputStream
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mMaxTransmitPacketSize = mBluetoothSocket!!.maxTransmitPacketSize
            }
        } catch (e: java.lang.Exception) {
            sendConnectionFailedMessage("Get output stream failed")
            dispose()
            return false
        }

        return true
    }

    /**
     * 断开蓝牙
     */
    override fun dispose(): Boolean {
        // First sets the reader's stop flag and waits 10 ms, then interrupts the reader if it is
        // still alive.
        try {
            mDataReceiveThread?.isStop = true
            sleep(10)
            if (mDataReceiveThread != null) {
                if (mDataReceiveThread!!.isAlive) mDataReceiveThread!!.interrupt()
                mDataReceiveThread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // Stream close errors are ignored, so the socket close below still runs.
            if (mInputStream != null) {
                mInputStream?.close()
                mInputStream = null
            }
        } catch (x: Exception) {
        }
        try {
            if (mOutputStream != null) {
                mOutputStream?.flush()
                mOutputStream?.close()
                mOutputStream = null
            }
        } catch (e: Exception) {
        }
        try {
            // Only a failed socket close returns false, and then onDisconnected is not called. The
            // socket field is not cleared here.
            mBluetoothSocket?.close()
        } catch (e: Exception) {
            Log.e(TAG, "close() of connect socket failed", e)
            return false
        }
        mCommController.onDisconnected()
        return true
    }

    /**
     * 死循环，接收数据
     */
    override fun run() {
        // startDevice has already reported any failure to the controller, so run just ends.
        if(startDevice() == false) {
            return
        }


        //连接成功后，开始检查反馈数据
        mDataReceiveThread = BluetoothSppDataReceiveThread(mInputStream, mOutputStream, mCommController)
        mDataReceiveThread!!.start()

        // The reader is already running when onConnected fires.
        mCommController.onConnected()

        //监控反馈线程状态
        while (mDataReceiveThread != null && mDataReceiveThread!!.isAlive) {
            if (mDataReceiveThread!!.isStop) {
                break
            }
            try {
                if (mBluetoothSocket != null) {
                    if (!mBluetoothSocket!!.isConnected) {
                        break
                    }
                }
                sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        // Runs after every exit from the loop, so any end of the link leads to cleanup and
        // onDisconnected.
        dispose()
    }

    companion object {

    var Address: String? = null

    }
}
