/*
 * Base Android service that passes send and disconnect requests to the ConnectThread held in
 * mConnectThread. Each operation first checks that the thread exists and is alive; if not, sends
 * return false and disconnect does nothing.
 */
package com.evrovan.scannersdk.core.basic.service

import android.app.Service
import android.os.Messenger

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

import java.util.ArrayList

abstract class BasicService : Service() {
    internal var clients = ArrayList<Messenger>() // Keeps track of all current registered mClient's.
    @JvmField
    var mCommController: BaseCommController? = null
    @JvmField
    var mConnectThread: ConnectThread? = null

    fun disconnect() {
        val t = mConnectThread
        if (t != null) {
            if (t.isAlive) {
                mConnectThread!!.dispose();
            }
        }
    }

    open fun isRunning(): Boolean {
        // Running means a thread has been assigned and is still alive; a finished or
        // never-assigned thread reports false.
        var r = mConnectThread != null
        if (r) {
            r = mConnectThread!!.isAlive
        }
        return r;
    }

    public override fun onCreate() {
        super.onCreate()
    }

    open fun sendData(text: String): Boolean {
        val t = mConnectThread
        if (t != null) {
            if (t.isAlive) {
                mConnectThread!!.sendCommand(text);
                return true;
            }
        }
        return false
    }

    fun stopService(): Boolean {
        // Disconnects on a new background thread so the caller returns at once; the result is true
        // even before dispose has run.
        object : Thread() {
            override fun run() {
                disconnect();
            }
        }.start();
        return true;
    }

    open fun sendData(data: ByteArray): Boolean {
        val t = mConnectThread
        if (t != null) {
            if (t.isAlive) {
                mConnectThread!!.sendCommand(data);
                return true;
            }
        }
        return false
    }


}
