/*
 * Links an Android service binding to UsbHostService: onServiceConnected unwraps the local binder
 * into the service instance, isRunning asks that instance whether its port is open, and
 * onServiceDisconnected stops the service and drops the reference.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class UsbHostServiceConnection : ServiceConnection {
    var service: UsbHostService? = null

    val isRunning: Boolean
        get() {
            // Reads as not running when there is no service or the check throws.
            var isRunning = false
            try {
                if (service != null) isRunning = service!!.isRunning()
            } catch (e: Exception) {
            }
            return isRunning
        }

    override fun onServiceConnected(
        name: ComponentName,
        service: IBinder
    ) {
        //Assign the proper Service to our ServiceConnection
        this.service = (service as UsbHostService.UsbHostServiceBinder).service
    }

    override fun onServiceDisconnected(name: ComponentName) {
        service!!.stopService()
        service = null
    }
}
