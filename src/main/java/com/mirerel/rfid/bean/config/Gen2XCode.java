/*
 * Four coding codes 0 to 3 as constants, with code 0 named RFU.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XCode {
    RFU((byte) 0x00),
    Antipodal((byte) 0x01),
    CCOneHalf((byte) 0x02),
    CCThreeQuarters((byte) 0x03),
    ;

    private final byte value;

    Gen2XCode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Codes 1 to 3 map to their own constants; 0 and any unlisted value, such as 4, map to RFU.
     */
    public static Gen2XCode valueOf(int value) {
        switch (value) {
            case 1:
                return Antipodal;
            case 2:
                return CCOneHalf;
            case 3:
                return CCThreeQuarters;
            case 0:
            default:
                return RFU;
        }
    }
}
