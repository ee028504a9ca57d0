/*
 * Eight output pin numbers 0 to 7, each constant holding its own number as a byte.
 */
package com.mirerel.rfid.bean.config;

public enum GPO {
    GPO_0((byte) 0x00),
    GPO_1((byte) 0x01),
    GPO_2((byte) 0x02),
    GPO_3((byte) 0x03),
    GPO_4((byte) 0x04),
    GPO_5((byte) 0x05),
    GPO_6((byte) 0x06),
    GPO_7((byte) 0x07),
    ;

    private final byte value;

    GPO(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Any number outside 0 to 7 yields GPO_0; for example valueOf(9) returns GPO_0, and getValue()
     * then gives 0, not 9.
     */
    public static GPO valueOf(int value) {
        switch (value) {
            case 1:
                return GPO_1;
            case 2:
                return GPO_2;
            case 3:
                return GPO_3;
            case 4:
                return GPO_4;
            case 5:
                return GPO_5;
            case 6:
                return GPO_6;
            case 7:
                return GPO_7;
            case 0:
            default:
                return GPO_0;
        }
    }
}
