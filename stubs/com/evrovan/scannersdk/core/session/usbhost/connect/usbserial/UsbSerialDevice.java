// Replacement for the USB serial library the SDK was written against: a serial port on a USB device.
package com.evrovan.scannersdk.core.session.usbhost.connect.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public abstract class UsbSerialDevice {

    /**
     * Returns a CDC-ACM port when the device has a CDC data interface with a bulk IN and a bulk
     * OUT endpoint, otherwise null.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        UsbInterface controlInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                controlInterface = device.getInterface(i);
                break;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface dataInterface = device.getInterface(i);
            if (dataInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) {
                continue;
            }
            UsbEndpoint inEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_IN);
            UsbEndpoint outEndpoint = findBulkEndpoint(dataInterface, UsbConstants.USB_DIR_OUT);
            if (inEndpoint != null && outEndpoint != null) {
                return new CDCSerialDevice(connection, controlInterface, dataInterface, inEndpoint, outEndpoint);
            }
        }
        return null;
    }

    private static UsbEndpoint findBulkEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    public abstract boolean open();

    public abstract void close();

    public abstract void write(byte[] data);

    public abstract void read(UsbSerialInterface.UsbReadCallback callback);

    public abstract void setBaudRate(int baudRate);

    public abstract void setDataBits(int dataBits);

    public abstract void setStopBits(int stopBits);

    public abstract void setParity(int parity);

    public abstract void setFlowControl(int flowControl);

    public abstract void getCTS(UsbSerialInterface.UsbCTSCallback callback);

    public abstract void getDSR(UsbSerialInterface.UsbDSRCallback callback);
}
