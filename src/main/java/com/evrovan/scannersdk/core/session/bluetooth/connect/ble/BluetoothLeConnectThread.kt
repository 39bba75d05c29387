/*
 * Runs a Bluetooth LE connection on its own looper thread and passes its events on to the comm
 * controller. run prepares a looper, binds a ThreadHandler to it, starts a BluetoothLeService for
 * the device address and then blocks in Looper.loop. The service reports back through
 * LeServiceListener, which forwards received bytes and connection state to the controller and
 * calls dispose on failure or disconnection. dispose closes the service, waits 500 ms and posts
 * MSG_EXIT, which quits the loop, so run ends by calling onDisconnected on the controller.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import cn.nortaro.applibrary.common.utils.SdkUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class BluetoothLeConnectThread(context: Context, dev: BluetoothDevice, commController: BaseCommController) : ConnectThread(context, commController) {

  /**
   * Set in run and dereferenced with !! in dispose, so dispose must come after run has created the
   * handler.
   */
  private var mHandler: Handler? = null
  private var mConnected: Boolean = false
  private val mBluetoothDevice: BluetoothDevice?
  var mBluetoothLeService: BluetoothLeService? = null
  var mDisconnected: Boolean = false
  private val mNotifyCharacteristic: BluetoothGattCharacteristic? = null

  init {
    mBluetoothDevice = dev
  }


  override fun dispose(): Boolean {
    Log.e("BLE_DEBUG", "BLE:Dispose Connect Thread")

    try {
      mBluetoothLeService?.close(true)
      mBluetoothLeService = null
    } catch (e: Exception) {
      Log.e(TAG, "Close bluetooth LE service failed", e)
    }
    try {
      Thread.sleep(500)
    } catch (e: InterruptedException) {
      e.printStackTrace()
    }
    val msg = Message()
    msg.what = MSG_EXIT
    // The message is handled on this thread's looper, whichever thread dispose was called from.
    mHandler!!.sendMessage(msg)
    return true
  }

  override fun run() {
    Looper.prepare()
    try {
      // Handler() binds to the looper of the current thread, so this must come after
      // Looper.prepare.
      mHandler = ThreadHandler()
      Log.d("LeConnectThread", "Start LE Service")
      mBluetoothLeService = BluetoothLeService(myContext, mBluetoothDevice!!.address, LeServiceListener())
      mBluetoothLeService!!.start()
      Looper.loop()
      Log.d("BLE_DEBUG", "Close LE Connect Thread")
      // Reached only after MSG_EXIT quits the loop, so a failed connection reports onConnectFailed
      // from the listener and then onDisconnected here.
      mCommController.onDisconnected()
    } catch (e: Exception) {
      mCommController.onConnectFailed(SdkUtils.getErrorMessage(e))

    }

  }

  @Synchronized
  override fun sendCommand(commandText: String) {
    sendCommand(commandText.toByteArray())
  }

  @Synchronized
  override fun sendCommand(commandData: ByteArray) {
    var mData = commandData
    // Commands not starting with "0" get a ten-zero prefix
    if (!String(mData, Charsets.UTF_8).startsWith("0")) {
      // For example "SCAN" is sent as "0000000000SCAN", while "0SCAN" goes out unchanged.
      mData = "0000000000${String(mData, Charsets.UTF_8)}".toByteArray()
    }
    // Dropped once dispose has let go of the LE service, as ConnectThread drops it without a
    // stream.
    mBluetoothLeService?.sendData(mData)
  }

  private class ThreadHandler : Handler() {

    override fun handleMessage(msg: Message) {
      if (msg.what == MSG_EXIT) {
        // Quitting makes Looper.loop in run return, letting run finish.
        looper.quit()
      }
    }
  }

  private inner class LeServiceListener : BluetoothLeServiceListener {
    override fun onDataReceived(data: Byte) {
      // Each callback carries one byte, which is decoded on its own only for the log line.
      Log.d(TAG, "LE_Received Byte:$data Data:".plus(String(byteArrayOf(data), Charsets.UTF_8)))
      mCommController.onRawDeviceDataReceived(data)
    }

    override fun onConnected() {
      Log.d("BLE_DEBUG", "LE Device Connected")
      mConnected = true
      mCommController.onConnected()
    }

    override fun onConnectFailed(errorMessage: String?) {
      if (errorMessage != null) {
        mCommController.onConnectFailed(errorMessage)
      } else {
        mCommController.onConnectFailed("[GS]Connect to device failed")
      }
      if (SdkReceiveConfig.logDataTransaction)
        SdkContext.logger?.logDataTransaction("BLE:Connect to device failed".plus(errorMessage.ifNullTrim()))
      dispose()
    }

    override fun onDisconnected() {
      mConnected = false
      mDisconnected = true
      dispose()
    }


  }

  companion object {
    var TAG: String = "ATBluetoothLeConnect"
      private set
    const val MSG_EXIT = 0
  }
}
