/*
 * Maps each link type to its one-byte code for sending, and valueOf(int) turns a received code
 * back into a constant.
 */
package com.mirerel.rfid.bean.config;

/**
 * 通讯协议
 */
public enum Protocol {
    TCP((byte) 0x01),
    RS485((byte) 0x02),
    RS232((byte) 0x03);

    private final byte value;

    Protocol(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Unknown codes fall to RS232, so decoding never yields null.
     */
    public static Protocol valueOf(int val) {
        switch (val) {
            case 0x01:
                return TCP;
            case 0x02:
                return RS485;
            case 0x03:
            default:
                return RS232;

        }
    }
}
