package com.mirerel.connect.usb;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * One serial port of a {@link UsbSerialDriver}.
 */
public interface UsbSerialPort {

    /**
     * Claims the port's interfaces on an opened connection.
     */
    void open(UsbDeviceConnection connection) throws IOException;

    /**
     * @param stopBits 1 or 2
     * @param parity 0 none, 1 odd, 2 even, 3 mark, 4 space
     */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /**
     * Reads what one transfer brings, at most dest.length bytes.
     *
     * @return the number of bytes read
     */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    /**
     * Writes all of src or throws.
     *
     * @throws SerialTimeoutException when the timeout passes first
     */
    void write(byte[] src, int timeoutMillis) throws IOException;
}
