/*
 * Codes 0 to 3 as constants, with ID32 holding code 0.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XCr {
    ID32((byte) 0x00),
    ID16((byte) 0x01),
    StoredCRC((byte) 0x02),
    RN16((byte) 0x03),
    ;

    private final byte value;

    Gen2XCr(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * ID32 is both code 0 and the fallback, so valueOf(7) returns ID32 and the original value is
     * lost.
     */
    public static Gen2XCr valueOf(int value) {
        switch (value) {
            case 1:
                return ID16;
            case 2:
                return StoredCRC;
            case 3:
                return RN16;
            case 0:
            default:
                return ID32;
        }
    }
}
