/*
 * Input edge reporting codes; the code for both edges, 3, equals the bitwise OR of the rising code
 * 1 and the falling code 2.
 */
package com.mirerel.rfid.bean.config;

public enum GpiSetting {
    DEFAULT((byte) 0x00),
    RISE_EDGE_REPORT((byte) 0x01),
    DESC_EDGE_REPORT((byte) 0x02),
    BOTH_EDGE_REPORT((byte) 0x03),
    ;

    private final byte value;

    GpiSetting(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Values outside 1 to 3 return DEFAULT, code 0.
     */
    public static GpiSetting valueOf(int value) {
        switch (value) {
            case 1:
                return RISE_EDGE_REPORT;
            case 2:
                return DESC_EDGE_REPORT;
            case 3:
                return BOTH_EDGE_REPORT;
            case 0:
            default:
                return DEFAULT;
        }
    }
}
