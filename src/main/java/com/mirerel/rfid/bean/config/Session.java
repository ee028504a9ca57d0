/*
 * Inventory session codes S0 to S3.
 */
package com.mirerel.rfid.bean.config;

public enum Session {
    S0((byte) 0x00),
    S1((byte) 0x01),
    S2((byte) 0x02),
    S3((byte) 0x03),
    ;

    private final byte value;

    Session(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Every unlisted code returns S0.
     */
    public static Session valueOf(int value) {
        // Code 0 shares the default branch, so valueOf(0) and valueOf(7) both give S0. For each
        // constant s, valueOf(s.getValue()) returns s.
        switch (value) {
            case 1:
                return S1;
            case 2:
                return S2;
            case 3:
                return S3;
            case 0:
            default:
                return S0;
        }
    }
}
