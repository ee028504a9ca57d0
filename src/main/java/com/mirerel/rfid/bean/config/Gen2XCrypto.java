/*
 * Two-state flag where 1 is Encrypt and 0 is Non_Encrypt.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XCrypto {
    Non_Encrypt((byte) 0x00),
    Encrypt((byte) 0x01),
    ;

    private final byte value;

    Gen2XCrypto(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 1 gives Encrypt; every other value, including 2 or -1, gives Non_Encrypt.
     */
    public static Gen2XCrypto valueOf(int value) {
        switch (value) {
            case 1:
                return Encrypt;
            case 0:
            default:
                return Non_Encrypt;
        }
    }
}
