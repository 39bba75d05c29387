// Replacement for the USB serial library the SDK was written against: line settings and callbacks.
package com.evrovan.scannersdk.core.session.usbhost.connect.usbserial;

public interface UsbSerialInterface {
    // The values are the codes of the CDC line coding structure (bDataBits, bCharFormat, bParityType).
    int DATA_BITS_8 = 8;
    int STOP_BITS_1 = 0;
    int PARITY_NONE = 0;
    int FLOW_CONTROL_OFF = 0;

    interface UsbReadCallback {
        void onReceivedData(byte[] data);
    }

    interface UsbCTSCallback {
        void onCTSChanged(boolean state);
    }

    interface UsbDSRCallback {
        void onDSRChanged(boolean state);
    }
}
