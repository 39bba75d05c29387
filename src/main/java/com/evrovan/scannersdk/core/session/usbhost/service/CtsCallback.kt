/*
 * Takes the CTS changes that UsbHostService subscribes to on its serial port, and ignores them.
 */
package com.evrovan.scannersdk.core.session.usbhost.service

import com.evrovan.scannersdk.core.session.usbhost.connect.usbserial.UsbSerialInterface

class CtsCallback : UsbSerialInterface.UsbCTSCallback {
    override fun onCTSChanged(state: Boolean) {
    }
}
