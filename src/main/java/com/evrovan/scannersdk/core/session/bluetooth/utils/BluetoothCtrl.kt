/*
 * Resolves the stored selected-device address to a BluetoothDevice through the default adapter,
 * giving null when there is no adapter or the address is null or blank.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

import com.evrovan.scannersdk.core.pref.BluetoothReferences

object BluetoothCtrl {
    /**
     * Returns selected device if available
     */
    val selectedBluetoothDevice: BluetoothDevice?
        get() {
            val selectedDeviceAddress =
                BluetoothReferences.selectedBluetoothDeviceAddress
            val btAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

            return if (btAdapter != null && !selectedDeviceAddress.isNullOrBlank()) {
                // getRemoteDevice builds the object from the address without checking range or
                // pairing, and throws IllegalArgumentException for a malformed address.
                btAdapter.getRemoteDevice(selectedDeviceAddress)
            } else {
                null
            }
        }
}
