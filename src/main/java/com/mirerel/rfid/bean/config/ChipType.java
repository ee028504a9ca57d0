/*
 * Chip family codes, each constant storing its code as a byte, for example R2000 is 2 and E910 is
 * 9.
 */
package com.mirerel.rfid.bean.config;

public enum ChipType {
    // R2000
    TYPE_R2000((byte) 0x02),
    // E310
    TYPE_E310((byte) 0x03),
    // E510
    TYPE_E510((byte) 0x05),
    // E710
    TYPE_E710((byte) 0x07),
    // E910
    TYPE_E910((byte) 0x09),
    ;

    private final byte value;

    ChipType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Unlisted codes such as 0 or 4 return TYPE_E710, so getValue() afterwards yields 7 rather
     * than the code passed in.
     */
    public static ChipType valueOf(int value) {
        switch (value) {
            case 2:
                return TYPE_R2000;
            case 3:
                return TYPE_E310;
            case 5:
                return TYPE_E510;
            case 9:
                return TYPE_E910;
            case 7:
            default:
                return TYPE_E710;
        }
    }
}
