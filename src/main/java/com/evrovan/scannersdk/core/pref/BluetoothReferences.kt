package com.evrovan.scannersdk.core.pref

class BluetoothReferences: BasePreferences() {
    companion object {
        private const val Key_SelectedBluetoothDeviceAddress = "SelectedBluetoothDeviceAddress"
        private const val Key_SelectedBluetoothDeviceType = "SelectedBluetoothDeviceType"

        /**
         * Reads as an empty string until a value has been stored.
         */
        var selectedBluetoothDeviceAddress: String
            get() = getString(Key_SelectedBluetoothDeviceAddress)
            set(value) {
                putString(Key_SelectedBluetoothDeviceAddress, value)
            }

        /**
         * Defaults to 2. Only 2 or 3 are accepted; any other value throws and nothing is written.
         */
        var selectedBluetoothDeviceType: Long
            get() {
                return getLong(Key_SelectedBluetoothDeviceType, 2L)
            }
            set(value) {
                if (value == 3L || value == 2L) {
                    putLong(Key_SelectedBluetoothDeviceType, value)
                } else {
                    throw Exception("Invalid Device Type")
                }
            }
    }
}
