/*
 * Maps the numeric size codes 0 to 3 to constants, each keeping its code as a byte for getValue.
 */
package com.mirerel.rfid.bean.config;

public enum AppSize {
    RFU((byte) 0),
    Bits_24((byte) 1),
    Bits_16((byte) 2),
    Bits_8((byte) 3),
    ;

    private final byte value;

    AppSize(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Codes outside 1 to 3, such as 4 or -1, fall back to RFU instead of throwing.
     */
    public static AppSize valueOf(int value) {
        switch (value) {
            case 1:
                return Bits_24;
            case 2:
                return Bits_16;
            case 3:
                return Bits_8;
            case 0:
            default:
                return RFU;
        }
    }
}
