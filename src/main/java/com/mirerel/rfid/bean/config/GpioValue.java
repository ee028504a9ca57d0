/*
 * Pin level as byte 0 for LOW or 1 for HIGH.
 */
package com.mirerel.rfid.bean.config;

public enum GpioValue {
    LOW((byte) 0x00),
    HIGH((byte) 0x01),
    ;

    private final byte value;

    GpioValue(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 0 gives LOW; any other value, such as 2 or -1, gives HIGH, so any nonzero input reads
     * as high.
     */
    public static GpioValue valueOf(int value) {
        switch (value) {
            case 0:
                return LOW;
            case 1:
            default:
                return HIGH;
        }
    }
}
