/*
 * A bound Android service that starts a daemon connection thread to a Bluetooth scanner, picking
 * either the classic SPP thread or the BLE thread. Local clients get the service object through
 * the binder from onBind. They must pass a comm controller with setCommController before calling
 * connectDevice, which either uses the device it is given or falls back to the stored selection. A
 * previous thread that is still alive is told to disconnect and polled before it is replaced. On
 * destroy the controller is disposed and the service stops itself.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts
import com.evrovan.scannersdk.core.session.bluetooth.connect.ble.BluetoothLeConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothCtrl

class BluetoothConnectService : BasicService() {
    /**
     * One binder instance is returned to every bind, so all local clients receive the same service
     * object.
     */
    private val myBinder = BluetoothConnectServiceBinder()

    /**
     * Returns true as soon as a new thread is started, not when the link is up; the connection
     * outcome is left to the thread. Returns false only when neither the argument nor the stored
     * selection yields a device. The caller can block for about a second while an old thread
     * stops.
     */
    fun connectDevice(btDevice: BluetoothDevice? = null): Boolean {
        Log.d("BLE_DEBUG", "Connect to device")

        if (mConnectThread != null && mConnectThread!!.isAlive) {
            // Wait up to one second for the previous connection to stop
            disconnect()
            val disconnectStart = System.currentTimeMillis()
            // Polls every 100 ms; after the one-second limit it gives up, and the old thread may
            // still be alive when the reference is overwritten below.
            while (mConnectThread!!.isAlive) {
                Thread.sleep(100)
                if (System.currentTimeMillis() - disconnectStart > 1000) {
                    Log.d("BLE_DEBUG", "Disconnect Timeout")
                    break
                }
            }
        }

        val device = btDevice ?: BluetoothCtrl.selectedBluetoothDevice
        // The device type is read only on API 18 and later; below that, or with a null device,
        // isLeDevice stays false.
        val isLeDevice: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && device?.type == BluetoothDevice.DEVICE_TYPE_LE
        if (device != null) {
            mConnectThread =
                if (BluetoothReferences.selectedBluetoothDeviceType == BluetoothConsts.SCANNER_TYPE_SPP && !isLeDevice) {
                    BluetoothSppConnectThread(
                        this,
                        device,
                        mCommController!!
                    )
                } else {
                    BluetoothLeConnectThread(
                        this,
                        device,
                        mCommController!!
                    )
                }
            // The daemon flag must be set before start, or Thread throws
            // IllegalThreadStateException.
            mConnectThread?.isDaemon = true
            mConnectThread?.start()
            return true
        } else {
            return false
        }


    }

    override fun onBind(intent: Intent): IBinder? {
        return myBinder
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * The controller is disposed only if one was set; the service's own stop routine and stopSelf
     * run before the framework teardown in super.
     */
    override fun onDestroy() {
        if (mCommController != null) {
            mCommController!!.dispose()
        }
        stopService()
        stopSelf()
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * Must be called before connectDevice, which dereferences the controller with !! and throws if
     * it is still null.
     */
    fun setCommController(commController: BaseCommController) {
        mCommController = commController
    }

    /**
     * Binder that hands the bound service to local clients
     */
    inner class BluetoothConnectServiceBinder : Binder() {
        // Get the connected service
        val service: BluetoothConnectService
            get() = this@BluetoothConnectService
    }
}
