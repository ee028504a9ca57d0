/*
 * ID type codes 0 to 3 as constants, from None at 0 to Full at 3.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XIdType {
    None((byte) 0x00),
    TMN_TSM((byte) 0x01),
    Part((byte) 0x02),
    Full((byte) 0x03),
    ;

    private final byte value;

    Gen2XIdType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Any code outside 1 to 3 returns None, the same constant used for code 0.
     */
    public static Gen2XIdType valueOf(int value) {
        switch (value) {
            case 1:
                return TMN_TSM;
            case 2:
                return Part;
            case 3:
                return Full;
            case 0:
            default:
                return None;
        }
    }
}
