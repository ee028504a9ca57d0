/*
 * Two edge codes as byte constants; valueOf returns DESC for 2 and for every value other than 1,
 * including 0.
 */
package com.mirerel.rfid.bean.config;

public enum Event {
    RISE((byte) 0x01),
    DESC((byte) 0x02),
    ;

    private final byte value;

    Event(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public static Event valueOf(int value) {
        switch (value) {
            case 1:
                return RISE;
            case 2:
            default:
                return DESC;
        }
    }
}
