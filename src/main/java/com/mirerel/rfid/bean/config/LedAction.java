/*
 * LED behaviour codes 0 to 4, with OFF at 0.
 */
package com.mirerel.rfid.bean.config;

public enum LedAction {
    OFF((byte) 0x00),
    ON((byte) 0x01),
    BREATH((byte) 0x02),
    FLICKER((byte) 0x03),
    MERRY_GO_ROUND((byte) 0x04),
    ;

    private final byte value;

    LedAction(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Codes outside 1 to 4 fall back to OFF, so valueOf(5) yields OFF rather than failing.
     */
    public static LedAction valueOf(int value) {
        switch (value) {
            case 1:
                return ON;
            case 2:
                return BREATH;
            case 3:
                return FLICKER;
            case 4:
                return MERRY_GO_ROUND;
            case 0:
            default:
                return OFF;
        }
    }
}
