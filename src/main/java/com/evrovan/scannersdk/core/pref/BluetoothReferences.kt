/*
 * Persists the chosen Bluetooth scanner's address and type as companion properties backed by
 * BasePreferences, each under its own fixed key.
 */
package com.evrovan.scannersdk.core.pref

import com.evrovan.scannersdk.core.session.bluetooth.basic.BluetoothConsts

class BluetoothReferences: BasePreferences() {
    companion object {
        private const val Key_SelectedBluetoothDeviceAddress = "SelectedBluetoothDeviceAddress"
        private const val Key_SelectedBluetoothDeviceType = "SelectedBluetoothDeviceType"

        /**
         * Reads an empty string until an address has been stored, because getString's default is
         * used.
         */
        var selectedBluetoothDeviceAddress: String
            get() = getString(Key_SelectedBluetoothDeviceAddress)
            set(value) {
                putString(Key_SelectedBluetoothDeviceAddress, value)
            }

        /**
         * Defaults to SPP. Only SPP or BLE is accepted; any other value throws and nothing is written.
         */
        var selectedBluetoothDeviceType: Long
            get() {
                return getLong(Key_SelectedBluetoothDeviceType, BluetoothConsts.SCANNER_TYPE_SPP)
            }
            set(value) {
                if (value == BluetoothConsts.SCANNER_TYPE_BLE || value == BluetoothConsts.SCANNER_TYPE_SPP) {
                    putLong(Key_SelectedBluetoothDeviceType, value)
                } else {
                    throw Exception("Invalid Device Type")
                }
            }
    }
}
