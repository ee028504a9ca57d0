/*
 * Two-state mode where 0 is Normal and 1 is AutoSet.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XMode {
    Normal((byte) 0x00),
    AutoSet((byte) 0x01),
    ;

    private final byte value;

    Gen2XMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 1 gives AutoSet; all other values give Normal.
     */
    public static Gen2XMode valueOf(int value) {
        switch (value) {
            case 1:
                return AutoSet;
            case 0:
            default:
                return Normal;
        }
    }
}
