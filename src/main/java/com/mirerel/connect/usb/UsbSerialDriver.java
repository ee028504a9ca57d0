package com.mirerel.connect.usb;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * A driver interface for a single USB device that may provide one or more
 * {@link UsbSerialPort}s.
 * @see CdcAcmSerialDriver
 * @see UsbSerialProber
 */
public interface UsbSerialDriver {
    /**
     * Returns the raw {@link UsbDevice} backing this port.
     *
     * @return the device
     */
    UsbDevice getDevice();

    /**
     * Returns all available ports for this device. This list must have at least one entry.
     * @return the serial ports
     */
    List<UsbSerialPort> getPorts();
}
