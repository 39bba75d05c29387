// Replacement for the USB serial library the SDK was written against: a CDC-ACM serial port.
package com.evrovan.scannersdk.core.session.usbhost.connect.usbserial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

public class CDCSerialDevice extends UsbSerialDevice {
    // Host to device, class request, addressed to an interface.
    private static final int REQUEST_TYPE = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    // DTR (bit 0) and RTS (bit 1) raised.
    private static final int CONTROL_LINES_ON = 0x03;
    private static final int TIMEOUT = 1000;
    // Pause of the read thread when no read callback is set or a read brought nothing.
    private static final int IDLE_MILLIS = 10;

    private final UsbDeviceConnection connection;
    private final UsbInterface controlInterface;
    private final UsbInterface dataInterface;
    private final UsbEndpoint inEndpoint;
    private final UsbEndpoint outEndpoint;

    private int baudRate = 9600;
    private int dataBits = UsbSerialInterface.DATA_BITS_8;
    private int stopBits = UsbSerialInterface.STOP_BITS_1;
    private int parity = UsbSerialInterface.PARITY_NONE;

    private UsbRequest readRequest;
    private volatile UsbSerialInterface.UsbReadCallback readCallback;
    private volatile boolean opened;

    CDCSerialDevice(UsbDeviceConnection connection, UsbInterface controlInterface, UsbInterface dataInterface,
            UsbEndpoint inEndpoint, UsbEndpoint outEndpoint) {
        this.connection = connection;
        this.controlInterface = controlInterface;
        this.dataInterface = dataInterface;
        this.inEndpoint = inEndpoint;
        this.outEndpoint = outEndpoint;
    }

    @Override
    public boolean open() {
        if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
            return false;
        }
        if (!connection.claimInterface(dataInterface, true)) {
            return false;
        }
        if (!sendLineCoding() || !sendControlLineState(CONTROL_LINES_ON)) {
            return false;
        }
        readRequest = new UsbRequest();
        if (!readRequest.initialize(connection, inEndpoint)) {
            return false;
        }
        opened = true;
        Thread readThread = new Thread(this::readLoop);
        readThread.setDaemon(true);
        readThread.start();
        return true;
    }

    @Override
    public void close() {
        opened = false;
        // Ends a read still waiting on the device; the read thread then closes the request.
        readRequest.cancel();
        connection.releaseInterface(dataInterface);
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        connection.close();
    }

    @Override
    public void write(byte[] data) {
        connection.bulkTransfer(outEndpoint, data, data.length, TIMEOUT);
    }

    /**
     * The read thread started by open() hands incoming data to this callback from now on.
     */
    @Override
    public void read(UsbSerialInterface.UsbReadCallback callback) {
        readCallback = callback;
    }

    @Override
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        if (opened) {
            sendLineCoding();
        }
    }

    @Override
    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
        if (opened) {
            sendLineCoding();
        }
    }

    @Override
    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
        if (opened) {
            sendLineCoding();
        }
    }

    @Override
    public void setParity(int parity) {
        this.parity = parity;
        if (opened) {
            sendLineCoding();
        }
    }

    /**
     * CDC-ACM has no flow control request; the port always runs without flow control.
     */
    @Override
    public void setFlowControl(int flowControl) {
    }

    /**
     * CDC-ACM reports no CTS line, so the callback is never called.
     */
    @Override
    public void getCTS(UsbSerialInterface.UsbCTSCallback callback) {
    }

    /**
     * DSR changes would only come on the control interface's notification endpoint, which this
     * port does not read, so the callback is never called.
     */
    @Override
    public void getDSR(UsbSerialInterface.UsbDSRCallback callback) {
    }

    /**
     * Queues one read of at most a packet on the IN endpoint at a time and hands each non-empty
     * result to the read callback, until close().
     */
    private void readLoop() {
        ByteBuffer buffer = ByteBuffer.allocate(inEndpoint.getMaxPacketSize());
        while (opened) {
            UsbSerialInterface.UsbReadCallback callback = readCallback;
            buffer.clear();
            if (callback != null && readRequest.queue(buffer, buffer.capacity())
                    && connection.requestWait() == readRequest && buffer.position() > 0) {
                byte[] data = new byte[buffer.position()];
                System.arraycopy(buffer.array(), 0, data, 0, data.length);
                callback.onReceivedData(data);
            } else {
                try {
                    Thread.sleep(IDLE_MILLIS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        readRequest.close();
    }

    /**
     * Sends the 7-byte line coding: baud rate (little endian), stop bits, parity, data bits.
     */
    private boolean sendLineCoding() {
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) stopBits, (byte) parity, (byte) dataBits};
        return controlRequest(SET_LINE_CODING, 0, lineCoding) >= 0;
    }

    private boolean sendControlLineState(int state) {
        return controlRequest(SET_CONTROL_LINE_STATE, state, null) >= 0;
    }

    /**
     * Class requests go to the control interface, or to the data interface when there is none.
     */
    private int controlRequest(int request, int value, byte[] data) {
        int index = (controlInterface != null ? controlInterface : dataInterface).getId();
        return connection.controlTransfer(REQUEST_TYPE, request, value, index, data, data == null ? 0 : data.length, TIMEOUT);
    }
}
