/*
 * Q value kind codes, 0 for DYNAMIC and 1 for STATIC.
 */
package com.mirerel.rfid.bean.config;

public enum QType {
    DYNAMIC((byte) 0x00),
    STATIC((byte) 0x01),
    ;

    private final byte value;

    QType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 1 returns STATIC; all other values, including negatives, return DYNAMIC.
     */
    public static QType valueOf(int value) {
        switch (value) {
            case 1:
                return STATIC;
            case 0:
            default:
                return DYNAMIC;
        }
    }
}
