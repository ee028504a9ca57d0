/*
 * Fixed or hopping frequency mode, coded as 0 or 1.
 */
package com.mirerel.rfid_fm.bean.config;

public enum FreqType {
    FIX((byte) 0x00),      //定频
    HOP((byte) 0x01);       //跳频

    private final byte value;

    FreqType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 0 gives FIX; every other value, 5 or -1 alike, gives HOP.
     */
    public static FreqType valueOf(int value) {
        if (value == 0) {
            return FIX;
        }
        return HOP;
    }
}
