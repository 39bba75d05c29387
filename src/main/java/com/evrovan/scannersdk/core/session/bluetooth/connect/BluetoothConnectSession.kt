/*
 * Runs a scanner session over a bound BluetoothConnectService and routes all connection and data
 * calls through that service. startSession builds fresh controllers and binds the service through
 * the application context. It then polls in the background and reports either readiness or a
 * timeout to sessionListener. connect hands commController to the service before asking it to
 * connect bluetoothDeviceToConnect. Failures go to the connectListener held by commController.
 * Sends reach the service only while the connection reports itself running.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import cn.nortaro.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothServiceConnection

class BluetoothConnectSession(override val context: Context) : IConnectSession {
    /**
     * This is replaced on every startSession and is lateinit, so startSession must run before
     * connect, setConnectListener or any failure report reads it.
     */
    override lateinit var commController: BaseCommController

    lateinit var commandController: CommandController

    /**
     * The service receives this value on connect; a null value is passed on unchanged.
     */
    public var bluetoothDeviceToConnect: BluetoothDevice? = null

    override fun startSession() {
        // A binding from an earlier start is let go before it is replaced.
        endSession()
        this.commController = BaseCommController(context)
        this.commandController = CommandController(this)

        mServiceIntent = Intent(context, BluetoothConnectService::class.java)
        this.mBtServiceConn = BluetoothServiceConnection()
        // endSession unbinds through the same application context, so the two calls stay paired.
        val successBinding =
            context.applicationContext.bindService(mServiceIntent!!, mBtServiceConn!!, Context.BIND_AUTO_CREATE)
        // A failed bind is reported to connectListener, but the readiness poll below still runs
        // and will end in a timeout.
        if (!successBinding) {
            onConnectFailed("Bind bluetooth service failed")
        }
        // The poll starts only if sessionListener was set before this call, so set it first to
        // receive onSessionReady or onSessionStartTimeOut.
        if (sessionListener != null) {
            BluetoothServiceCheckTask().execute("")
        }
    }

    // Polls until the bound service is available or the start timeout elapses.
    inner class BluetoothServiceCheckTask() : AsyncTask<String, Void, String>() {
        /**
         * Set in doInBackground and read in onPostExecute, which runs after the background work
         * ends.
         */
        internal var serviceConnected = false

        public override fun onPreExecute() {
        }

        public override fun doInBackground(vararg params: String): String {
            val startTime = System.currentTimeMillis()
            // With the 30000 ms limit and 50 ms sleeps, the loop checks the connection about 600
            // times at most before it gives up.
            while ((System.currentTimeMillis() - startTime < SESSION_START_TIMEOUT) && !serviceConnected) {
                if (mBtServiceConn!!.service == null) {
                    try {
                        // An interrupted sleep is ignored, and polling continues until the service
                        // appears or time runs out.
                        Thread.sleep(50)
                    } catch (e: Exception) {
                    }
                } else {
                    serviceConnected = true
                    break
                }
            }
            return "Done"
        }

        public override fun onProgressUpdate(vararg values: Void) {}

        /**
         * Each task run ends in exactly one callback: ready if the service appeared, and timeout
         * otherwise.
         */
        public override fun onPostExecute(result: String) {
            if (serviceConnected) {
                if (sessionListener != null) {
                    sessionListener!!.onSessionReady(this@BluetoothConnectSession)
                }
            } else if (sessionListener != null) {
                sessionListener!!.onSessionStartTimeOut(this@BluetoothConnectSession)
            }
        }
    }

    /**
     * The error is always logged, and the listener is called only when one is set.
     */
    private fun onConnectFailed(connectionError: String) {
        SdkLogUtils.logError("BluetoothConnectionSession", connectionError)
        if (commController.connectListener != null) {
            commController.connectListener!!.onConnectFailure(connectionError)
        }
    }

    override fun connect() {
        if (!isRunning()) {
            onConnectFailed("Bluetooth connection service not started yet!")
            return
        }
        // The controller is handed over before connectDevice, so the service already holds this
        // session's controller when the attempt begins.
        mBtServiceConn?.service?.setCommController(commController)
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // If the adapter is off, it is asked to turn on, but the code below does not wait for that
        // to finish.
        if (!mBluetoothAdapter.isEnabled) {
            mBluetoothAdapter.enable()
        }
        // The service stays null until the binding delivers it, so a connect called too early ends
        // here.
        if (mBtServiceConn?.service == null) {
            onConnectFailed("Bluetooth connection service not started yet!!")
            return
        }
        mBtServiceConn?.service?.connectDevice(bluetoothDeviceToConnect)
    }

    override fun disconnect() {
        try {
            // Any exception, including one from a missing binding, is logged rather than thrown.
            mBtServiceConn!!.service?.disconnect()
        } catch (e: Exception) {
            Log.e("BluetoothConnectSession", e.toString())
        }
    }

    override fun endSession() {
        try {
            if (mBtServiceConn != null) {
                // Errors from unbinding, such as when the service is no longer bound, are printed
                // and swallowed.
                context.applicationContext.unbindService(mBtServiceConn!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is true once startSession has created a connection object, whether or not the bind
     * succeeded or the service has appeared.
     */
    fun isRunning(): Boolean {
        return mBtServiceConn != null
    }

    override fun isConnected(): Boolean {
        return if (mBtServiceConn != null) {
            mBtServiceConn!!.isRunning
        } else false
    }

    /**
     * The text is dropped without notice when there is no binding or the connection is not
     * running.
     */
    override fun sendData(text: String) {
        if (mBtServiceConn != null) {
            if (mBtServiceConn!!.isRunning) {
                mBtServiceConn!!.service?.sendData(text)
            }
        }
    }

    override fun sendData(data: ByteArray) {
        if (mBtServiceConn != null) {
            if (mBtServiceConn!!.isRunning) {
                mBtServiceConn!!.service?.sendData(data)
            }
        }
    }

    fun setConnectListener(listener: CommunicateListener) {
        commController.connectListener = listener
    }

    private var mServiceIntent: Intent? = null
    private var mBtServiceConn: BluetoothServiceConnection? = null
    var sessionListener: SessionListener? = null

    companion object {
        /**
         * This is in milliseconds, compared against differences of System.currentTimeMillis.
         */
        const val SESSION_START_TIMEOUT = 30000
    }

    init {
        // The first session created initializes the SDK with its own context.
        if (!SdkContext.isInitialized) SdkContext.initSdk(context)
    }
}
