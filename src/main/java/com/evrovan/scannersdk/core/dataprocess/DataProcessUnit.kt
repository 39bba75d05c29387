/*
 * Collects bytes that arrive one at a time from a scanner connection, groups them into chunks,
 * decodes each chunk into text and hands the text to whichever listener is set, or otherwise to
 * the comm controller. queue() appends bytes to a shared buffer and flushes it into a DataEntry. A
 * background daemon thread flushes any leftover bytes once more than RECEIVED_THRESHOLD
 * milliseconds pass without a new byte. Flushed entries go onto a WorkQueue whose handler runs
 * composeData, which picks a charset, restores the line end and routes the string through analyse
 * and then dispatchData. dispose stops the polling loop, and isDestroyed reports whether that
 * thread has ended.
 */
package com.evrovan.scannersdk.core.dataprocess

import cn.nortaro.fms.support.utils.SdkLogUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnConfigDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnValidateDataListener
import com.evrovan.scannersdk.support.basic.IDisposable
import com.evrovan.scannersdk.support.encoding.EncodingUtils
import com.evrovan.scannersdk.support.utils.ByteUtils
import com.evrovan.scannersdk.support.utils.SdkStringUtils
import com.evrovan.scannersdk.support.utils.UserWorkEventHandler
import com.evrovan.scannersdk.support.utils.WorkQueue
import java.util.Vector

@Suppress("DEPRECATION")
class DataProcessUnit(private val commController: BaseCommController) : IDisposable {

    private val TAG = "GScan_DataProcessUnit"

    /**
     * Idle gap in milliseconds, measured from lastReceivedTime; for example, bytes last received
     * at t=1000 are flushed by the first poll after t=1300.
     */
    private val RECEIVED_THRESHOLD = 300

    /**
     * Bytes not yet flushed: queue appends to it, prepareDataToSend copies and clears it, and the
     * background thread checks whether it is empty.
     */
    private val byteBuffer = Vector<Byte>()

    private val sendDataQueue: WorkQueue

    /**
     * While any of these three is non-null, decoded text goes to the first non-null one instead of
     * the comm controller, and queue flushes every byte on its own.
     */
    var onValidateListener: OnValidateDataListener? = null
    var onReadListener: OnReadDataListener? = null
    var onConfigListener: OnConfigDataListener? = null

    private var mExit = false
    /**
     * Cleared when a non-ASCII byte is buffered and reset to true at each flush, so it describes
     * only the bytes of the current chunk.
     */
    private var mIsAllRegularAscii = true

    private val mSendDataThread: Thread

    /**
     * Written by queue after each byte and read by the background thread to measure the idle gap.
     */
    @Volatile
    private var lastReceivedTime: Long = 0

    /**
     * True while queue is handling a byte, so the background thread skips its idle flush during
     * that time.
     */
    private var suspendAutoSendData = false

    init {
        // Exceptions from decoding or from listeners are printed here rather than propagating out
        // of doWork.
        val workEventHandler = object: UserWorkEventHandler() {
            override fun doWork(data: Any) {
                try {
                    composeData( data as DataEntry )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        sendDataQueue = WorkQueue(workEventHandler)


        // Sleeps 2 ms while the buffer is empty or suspended; otherwise it flushes without a
        // newline once the idle gap exceeds the threshold, or sleeps 1 ms and checks again.
        mSendDataThread = Thread(object : Runnable {
            override fun run() {
                while (!mExit) {
                    if(byteBuffer.isEmpty() || suspendAutoSendData) {
                        try {
                            Thread.sleep(2)
                        } catch (e: Exception) { }
                    } else {
                        try {
                            if((System.currentTimeMillis() - lastReceivedTime) > RECEIVED_THRESHOLD) {
                                prepareDataToSend(false)
                            } else {
                                try {
                                    Thread.sleep(1)
                                } catch (e: Exception) { }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
        // As a daemon, the thread does not keep the process alive; otherwise it runs until dispose
        // sets mExit.
        mSendDataThread.isDaemon = true
        mSendDataThread.start()
    }

    @Synchronized
    private fun composeData(dataEntry: DataEntry) {
        val data = ByteUtils.toPrimitives(dataEntry.dataToSend!!.toTypedArray())
        val sendEnterKey = dataEntry.sendEnterKey

        // With the auto charset, UTF-8 is used when the chunk held only regular ASCII, and
        // EncodingUtils guesses otherwise; any other setting indexes charsetJavaName by
        // currentCharsetCode.
        var encoding = "UTF-8"
        if (SdkReceiveConfig.currentCharsetCode == SdkReceiveConfig.CHARSET_AUTO) {
            if (!dataEntry.allRegularAscii) {
                encoding = EncodingUtils.guessEncoding(data)
            }
        } else {
            encoding = SdkReceiveConfig.charsetJavaName[SdkReceiveConfig.currentCharsetCode]
        }
        var dataStr = String(data, 0, data.size, charset(encoding))
        // queue never buffers the '\n' byte itself, so a chunk flushed by a newline gets its line
        // end back here as CRLF.
        if(sendEnterKey) {
            dataStr = "$dataStr\r\n"
        }
        // Text reaches the controller only when no listener is set, and it is converted to hex
        // first when isPresentHex is on.
        if( this.analyse( dataStr ) ) {
            if(SdkReceiveConfig.isPresentHex) {
                this.dispatchData(SdkStringUtils.str2Hex(dataStr))
            } else {
                this.dispatchData( dataStr )
            }
        }
    }

    @Synchronized
    private fun prepareDataToSend(sendNewLineChar: Boolean): Unit {
        // Vector's own methods lock the same object, so a concurrent add waits until the copy and
        // the clear have both finished.
        synchronized(byteBuffer) {
            if (SdkReceiveConfig.logDataTransaction && sendNewLineChar) {
                SdkContext.logger?.logDataTransaction("Send Data:${sendNewLineChar}")
            }
            val dataEntry = DataEntry()
            dataEntry.allRegularAscii = this.mIsAllRegularAscii
            this.mIsAllRegularAscii = true

            // A separate copy is queued because byteBuffer is cleared straight afterwards.
            val bufferCopy = Vector<Byte>()
            bufferCopy.clear()
            bufferCopy.addAll(byteBuffer)
            dataEntry.sendEnterKey = sendNewLineChar
            dataEntry.dataToSend = bufferCopy

            this.sendDataQueue.enQueue(dataEntry)
            byteBuffer.clear()
        }
    }

    /**
     * Returns true only when all three listeners are null; otherwise the first non-null one,
     * checked in validate, read, config order, receives the text and the result is false.
     */
    fun analyse(data: String): Boolean {
        if(onValidateListener != null) {
            onValidateListener?.Validate(data)
            return false
        }
        if(onReadListener != null) {
            onReadListener?.Read( data )
            return false
        }
        if(onConfigListener != null) {
            onConfigListener?.ConfigData(data)
            return false
        }
        return true
    }

    fun dispatchData(data: String) {
        this.commController.onDataReceived( data )
    }

    override fun dispose() {
        mExit = true
    }

    /**
     * Turns true once the background thread has left its loop after dispose.
     */
    fun isDestroyed(): Boolean {
        return !mSendDataThread.isAlive
    }

    fun isRegularOutputMode(): Boolean {
        return onValidateListener == null &&
                onReadListener == null &&
                onConfigListener == null
    }

    /**
     * With a listener every byte is flushed on its own. Without one, the bytes of non-ASCII
     * characters accumulate until an ASCII byte, 0x04, '\n' or the idle timeout flushes them
     * together, so a multi-byte character is decoded whole.
     */
    @Synchronized
    fun queue(byteChar: Byte): Unit {
        // Line ends become CRLF when '\n' arrives, so a carriage return from the scanner is dropped
        if (byteChar == 0xd.toByte()) return
        // Reset at the end even after an exception, because the catch below does not rethrow.
        suspendAutoSendData = true
        try {
            if (byteChar == '\n'.code.toByte()) {
                this.prepareDataToSend(true)
            } else {
                if (SdkReceiveConfig.logDataTransaction) {
                    SdkContext.logger?.logDataTransaction("Received Byte:$byteChar Data:${String(byteArrayOf(byteChar))}")
                }

                var allRegularAscii = ByteUtils.isRegularAscii(byteChar)
                if (!allRegularAscii) {
                    mIsAllRegularAscii = false
                }
                byteBuffer.add(byteChar)
                // In regular mode, two bytes that isRegularAscii rejects followed by one it
                // accepts stay buffered until that third byte, which then flushes all three as one
                // entry.
                if (!isRegularOutputMode() || allRegularAscii || byteChar==0x4.toByte()) {
                    this.prepareDataToSend(false)
                }
            }
            // Stamped after the flush decision, so the idle timer always counts from the last
            // byte, newlines included.
            lastReceivedTime =System.currentTimeMillis()
        } catch (e: Exception) {
            SdkLogUtils.e(e, TAG)
            e.printStackTrace()
        }
        suspendAutoSendData = false
    }



    /**
     * One flushed chunk: its bytes, whether they were all regular ASCII (which picks UTF-8 or a
     * guessed charset under the auto setting), and whether CRLF is appended.
     */
    inner class DataEntry {
        internal var dataToSend: List<Byte>? = null
        internal var allRegularAscii = false
        internal var sendEnterKey = false
    }


}
