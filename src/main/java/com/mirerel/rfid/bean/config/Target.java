/*
 * Inventory target codes: A, B, or A and B in turn.
 */
package com.mirerel.rfid.bean.config;

public enum Target {
    A((byte) 0x00),
    B((byte) 0x01),
    AB((byte) 0x02),
    ;

    private final byte value;

    Target(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Every unlisted code returns A.
     */
    public static Target valueOf(int value) {
        switch (value) {
            case 1:
                return B;
            case 2:
                return AB;
            case 0:
            default:
                return A;
        }
    }
}
