/*
 * Memory bank codes as byte constants; code 1 has no constant here.
 */
package com.mirerel.rfid.bean.config;

public enum Bank {
    RESERVED((byte) 0x00),
    TID((byte) 0x02),
    USER((byte) 0x03),
    ;

    private final byte value;

    Bank(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Code 2 and every unlisted code, including 1, return TID, so valueOf(1).getValue() is 2.
     */
    public static Bank valueOf(int value) {
        switch (value) {
            case 0:
                return RESERVED;
            case 3:
                return USER;
            case 2:
            default:
                return TID;
        }
    }
}
