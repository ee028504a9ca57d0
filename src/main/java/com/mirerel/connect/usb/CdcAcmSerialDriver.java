/*
 * Runs a USB CDC ACM device as a single serial port. The driver keeps the device and one port
 * object, and getPorts returns that same port on every call. The port's open must run first: it
 * finds the communication and data interfaces, claims both, picks the bulk in and out endpoints
 * and prepares the read request that every later read reuses. After that, setParameters sends the
 * line coding by a class control transfer, read waits on one queued transfer of up to a packet,
 * and write sends the data in packet-sized bulk transfers under a single deadline.
 */
package com.mirerel.connect.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Driver for a USB CDC ACM device with one serial port. The port uses the device's communication
 * interface for line coding and the bulk endpoints of its data interface for the bytes.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    /**
     * Gives 0x21, since USB_TYPE_CLASS is 0x20: a class request sent from host to device, with an
     * interface as recipient.
     */
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private UsbDeviceConnection mConnection;
        private UsbInterface mControlInterface;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        private UsbRequest mReadRequest;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            mConnection = connection;
            UsbInterface dataInterface = null;
            // If the device lists several interfaces of one class, the last one found is kept.
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = mDevice.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlInterface = usbInterface;
                } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                    dataInterface = usbInterface;
                }
            }
            // Claiming with force true detaches any kernel driver bound to the interface. If
            // either claim is refused, open stops before any endpoint is looked up.
            if (!connection.claimInterface(mControlInterface, true) || !connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim the CDC ACM interfaces");
            }
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(i);
                // Only bulk endpoints of the data interface count; any other endpoint type there
                // is skipped.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = endpoint;
                    } else {
                        mWriteEndpoint = endpoint;
                    }
                }
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("No bulk endpoints on the CDC ACM data interface");
            }
            mReadRequest = new UsbRequest();
            mReadRequest.initialize(connection, mReadEndpoint);
        }

        /**
         * Sends SET_LINE_CODING: the baud rate in four bytes, lowest first, then the stop bits
         * code (0 for one, 2 for two), the parity and the data bits.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // For 115200 baud (0x0001C200) the first four bytes are 0x00, 0xC2, 0x01, 0x00. Any
            // stopBits other than 2 goes out as code 0.
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
            int result = mConnection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0,
                    mControlInterface.getId(), lineCoding, lineCoding.length, 5000);
            if (result < 0) {
                throw new IOException("SET_LINE_CODING failed: " + result);
            }
        }

        /**
         * Queues one transfer of up to a packet and waits for it.
         */
        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            // The buffer's limit caps one call at the endpoint's packet size, so with 64-byte
            // packets a 1024-byte dest gets at most 64 bytes.
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
            if (!mReadRequest.queue(buffer)) {
                throw new IOException("Queueing the USB read failed");
            }
            try {
                if (mConnection.requestWait(timeoutMillis) == null) {
                    throw new IOException("Waiting for the USB read failed");
                }
            } catch (TimeoutException e) {
                // Cancelling stops the pending request, which is reused by the next read; a
                // timeout reaches the caller as 0 bytes rather than as an exception.
                mReadRequest.cancel();
                return 0;
            }
            // The request fills the buffer from position 0, so its position after completion is
            // the number of bytes received.
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            // One deadline covers the whole write, so time spent on earlier chunks shortens the
            // wait allowed for later ones.
            long deadline = MonotonicClock.millis() + timeoutMillis;
            int offset = 0;
            while (offset < src.length) {
                int remaining = (int) (deadline - MonotonicClock.millis());
                int length = Math.min(src.length - offset, mWriteEndpoint.getMaxPacketSize());
                // Writing 150 bytes to a 64-byte endpoint takes chunks of 64, 64 and 22. Once the
                // deadline has passed, no transfer is tried. A zero or negative result, whether a
                // timeout or an error, ends the write with SerialTimeoutException giving the bytes
                // sent so far.
                int written = remaining > 0 ? mConnection.bulkTransfer(mWriteEndpoint, src, offset, length, remaining) : 0;
                if (written <= 0) {
                    throw new SerialTimeoutException("Wrote " + offset + " of " + src.length + " bytes in " + timeoutMillis + " ms");
                }
                offset += written;
            }
        }
    }
}
