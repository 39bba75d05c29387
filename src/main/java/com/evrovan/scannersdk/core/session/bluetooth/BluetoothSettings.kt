/*
 * Stores which Bluetooth scanner the SDK should use and opens the system Bluetooth settings
 * screen. A selection is saved in BluetoothReferences as an address plus a type, and
 * selectedScannerAddress reads the address back from there. The device overload passes on only the
 * device's address, and both overloads default the type to SCANNER_TYPE_SPP.
 */
package com.evrovan.scannersdk.core.session.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts

object BluetoothSettings {

    fun ACTION_BLUETOOTH_SETTINGS(context: Context) {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        // The new-task flag lets this start an activity from a non-activity context, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    val selectedScannerAddress: String
        get() = BluetoothReferences.selectedBluetoothDeviceAddress


    @JvmOverloads
    fun setSelectedScanner(
        bluetoothDevice: BluetoothDevice,
        deviceType: Long = BluetoothConsts.SCANNER_TYPE_SPP
    ) {
        setSelectedScanner(bluetoothDevice.address, deviceType)
    }

    @JvmOverloads
    fun setSelectedScanner(
        bluetoothDeviceAddress: String,
        deviceType: Long = BluetoothConsts.SCANNER_TYPE_SPP
    ) {
        BluetoothReferences.selectedBluetoothDeviceAddress = bluetoothDeviceAddress
        BluetoothReferences.selectedBluetoothDeviceType = deviceType
    }
}
