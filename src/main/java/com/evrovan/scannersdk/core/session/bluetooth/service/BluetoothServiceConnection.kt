/*
 * Holds the BluetoothConnectService obtained through a local bind: non-null while bound and null
 * otherwise. The cast in onServiceConnected only works for in-process binds to that service's own
 * binder class.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class BluetoothServiceConnection : ServiceConnection {

    var service: BluetoothConnectService? = null
        private set

    /**
     * Reads false when unbound and also when the service's check throws, so callers never get an
     * exception from this property.
     */
    val isRunning: Boolean
        get() {
            return try {
                if (service != null) {
                    service!!.isRunning()
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }

        }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        this.service = (service as BluetoothConnectService.BluetoothConnectServiceBinder).service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        service!!.stopService()
        this.service = null
    }
}
