/*
 * Password kind codes, 0 for ACCESS and 1 for KILL.
 */
package com.mirerel.rfid.bean.config;

public enum PasswordType {
    ACCESS((byte) 0x00),
    KILL((byte) 0x01),
    ;

    private final byte value;

    PasswordType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 1 returns KILL; any other value returns ACCESS.
     */
    public static PasswordType valueOf(int value) {
        switch (value) {
            case 1:
                return KILL;
            case 0:
            default:
                return ACCESS;
        }
    }
}
