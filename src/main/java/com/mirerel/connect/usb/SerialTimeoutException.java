package com.mirerel.connect.usb;

import java.io.InterruptedIOException;

/**
 * A {@link SerialTimeoutException} is thrown when a serial read/write times out.
 */

public class SerialTimeoutException extends InterruptedIOException {

    /**
     * Constructs a <code>SerialTimeoutException</code> with the specified detail message.
     *
     * @param detailMessage the detail message for this exception
     */
    public SerialTimeoutException(String detailMessage) {
        // As an InterruptedIOException it is also caught by plain IOException handlers, such as
        // the one around the write in UsbHandle.send.
        super(detailMessage);
    }
}
