/*
 * Takes the DSR changes that UsbHostService subscribes to on its serial port, and ignores them.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import com.evrovan.scannersdk.core.session.usbhost.connect.usbserial.UsbSerialInterface

class DsrCallback : UsbSerialInterface.UsbDSRCallback {
    override fun onDSRChanged(state: Boolean) {
    }
}
