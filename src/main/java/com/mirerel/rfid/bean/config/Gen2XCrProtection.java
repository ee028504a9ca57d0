/*
 * Protection codes 0 to 3 as constants, from None at 0 up to CRC_5_Plus at 3.
 */
package com.mirerel.rfid.bean.config;

public enum Gen2XCrProtection {
    None((byte) 0x00),
    Parity((byte) 0x01),
    CRC_5((byte) 0x02),
    CRC_5_Plus((byte) 0x03),
    ;

    private final byte value;

    Gen2XCrProtection(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Unlisted codes resolve to None, so a value of 4 reads as no protection rather than raising
     * an error.
     */
    public static Gen2XCrProtection valueOf(int value) {
        switch (value) {
            case 1:
                return Parity;
            case 2:
                return CRC_5;
            case 3:
                return CRC_5_Plus;
            case 0:
            default:
                return None;
        }
    }
}
