/*
 * Numeric scanner connection type codes stored with a selection, plus a pairing PIN.
 */
package com.evrovan.scannersdk.core.session.bluetooth.basic

object BluetoothConsts {
    const val SCANNER_TYPE_HID = 1L
    const val SCANNER_TYPE_SPP = 2L
    const val SCANNER_TYPE_BLE = 3L
    const val PAIR_PIN = "1234"
}
