/*
 * Pairs the eight select-action codes 0x00-0x07 with one-byte values for sending and decoding.
 */
package com.mirerel.rfid.bean.config;

/**
 * 选定动作
 */
public enum SelectAction {
    /**
     * Each name spells its code as three binary digits, so Action101 is 0x05 and Action110 is
     * 0x06.
     */
    Action000((byte) 0x00),
    Action001((byte) 0x01),
    Action010((byte) 0x02),
    Action011((byte) 0x03),
    Action100((byte) 0x04),
    Action101((byte) 0x05),
    Action110((byte) 0x06),
    Action111((byte) 0x07);

    private final byte value;

    SelectAction(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Codes 0x01-0x07 map one to one. 0x00 and anything outside that range, such as 8 or -1,
     * return Action000.
     */
    public static SelectAction valueOf(int val) {
        switch (val) {
            case 0x01:
                return Action001;
            case 0x02:
                return Action010;
            case 0x03:
                return Action011;
            case 0x04:
                return Action100;
            case 0x05:
                return Action101;
            case 0x06:
                return Action110;
            case 0x07:
                return Action111;
            case 0x00:
            default:
                return Action000;
        }
    }
}
