/*
 * Reads bytes from a connected input stream on its own thread and passes each byte, except
 * carriage returns (0x0D), to the controller one at a time. The isStop flag is shared with the
 * owning connect thread. The owner sets it to ask for a stop. This thread sets it itself at end of
 * stream or on a read error, and the owner's polling loop then sees it.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import cn.nortaro.applibrary.common.utils.SdkUtils
import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.connect.BaseCommController

import java.io.InputStream
import java.io.OutputStream

/**
 * 蓝牙接收数据线程
 *
 */
class BluetoothSppDataReceiveThread(inputStream: InputStream?, outputStream: OutputStream?, commController: BaseCommController) : Thread() {
    val TAG = "GSBluetoothInputStream"
    /**
     * Checked before each read, so a stop request takes effect only after the current blocking
     * read returns or throws.
     */
    var isStop = false
    var mInputStream: InputStream? = null
    var mOutputStream: OutputStream? = null
    var commController: BaseCommController

    init {

        this.mInputStream = inputStream
        this.mOutputStream = outputStream
        this.commController = commController
    }

    private fun readResult() {
        val buffer = ByteArray(1024)
        try {
            while (!this.isStop) {
                val length = mInputStream!!.read(buffer)
                // For example, a 4-byte chunk 'O','K',0x0D,0x0A sends O, K and 0x0A; only 0x0D is
                // dropped. A return of -1 means end of stream and stops the loop.
                if (length > -1) {
                    // 过滤回车符
                    for(i in 0 until length) {
                        if(buffer[i] != 0xd.toByte()) {
                            commController.onRawDeviceDataReceived(buffer[i])
                        }
                    }
                } else {
                    this.isStop = true
                }

            }
        } catch (e: Exception) {
            SdkLogUtils.e("read failed${e.message}", TAG)
            // Any read error, such as one from a closed stream, is reported to the controller
            // before the loop stops.
            commController.onRawDataReceiveError(SdkUtils.getErrorMessage(e), "BluetoothSppDataReceiveThread")
            e.printStackTrace()
            this.isStop = true
        }

    }



    override fun interrupt() {
        try {
            super.interrupt()
            // A blocking stream read may ignore the interrupt, so this flag is what ends the loop
            // once the read returns.
            this.isStop = true
        } catch (e: Exception) {
        }

    }


    override fun run() {
        this.readResult()
    }
}
