/*
 * Keeps the bound floating scan button service reachable while connected and drops the reference
 * when the system reports the connection lost.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class FloatingScanButtonServiceConnection : ServiceConnection {
    var service: FloatingScanButtonService? = null
        private set


    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // The binder must be the service's own binder type, or this cast throws.
        this.service = (service as FloatingScanButtonService.FloatingScanButtonServiceBinder).service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        service = null
    }
}
