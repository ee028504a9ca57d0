/*
 * Pairs the select targets S0-S3 and SL with the one-byte codes 0x00-0x04 for sending and
 * decoding.
 */
package com.mirerel.rfid.bean.config;

/**
 * 选定目标
 */
public enum SelectTarget {
    S0((byte) 0x00),
    S1((byte) 0x01),
    S2((byte) 0x02),
    S3((byte) 0x03),
    SL((byte) 0x04);

    private final byte value;

    SelectTarget(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * 0x04 and any code above or below the range return SL, so decoding never yields null.
     */
    public static SelectTarget valueOf(int val) {
        switch (val) {
            case 0x00:
                return S0;
            case 0x01:
                return S1;
            case 0x02:
                return S2;
            case 0x03:
                return S3;
            case 0x04:
            default:
                return SL;
        }
    }
}
