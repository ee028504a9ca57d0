/*
 * Eight input pin numbers 0 to 7, each constant holding its own number as a byte.
 */
package com.mirerel.rfid.bean.config;

public enum GPI {
    GPI_0((byte) 0x00),
    GPI_1((byte) 0x01),
    GPI_2((byte) 0x02),
    GPI_3((byte) 0x03),
    GPI_4((byte) 0x04),
    GPI_5((byte) 0x05),
    GPI_6((byte) 0x06),
    GPI_7((byte) 0x07),
    ;

    private final byte value;

    GPI(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Numbers outside 0 to 7, such as 8 or -1, come back as GPI_0, so after conversion an invalid
     * pin looks the same as pin 0.
     */
    public static GPI valueOf(int value) {
        switch (value) {
            case 1:
                return GPI_1;
            case 2:
                return GPI_2;
            case 3:
                return GPI_3;
            case 4:
                return GPI_4;
            case 5:
                return GPI_5;
            case 6:
                return GPI_6;
            case 7:
                return GPI_7;
            case 0:
            default:
                return GPI_0;
        }
    }
}
