/*
 * Frequency region codes, from 0x00 to 0x03, sent to and read back from the reader.
 */
package com.mirerel.rfid_fm.bean.config;

public enum FMRegion {
    FREQ_FCC((byte) 0x00),
    FREQ_ETSI((byte) 0x01),     //欧标
    FREQ_CHN1((byte) 0x02),
    FREQ_CHN2((byte) 0x03);

    private final byte value;

    FMRegion(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Any value other than 0, 1 or 2 returns FREQ_CHN2, including negatives and numbers above 3;
     * for example 7 yields FREQ_CHN2.
     */
    public static FMRegion valueOf(int value) {
        switch (value) {
            case 0:
                return FREQ_FCC;
            case 1:
                return FREQ_ETSI;
            case 2:
                return FREQ_CHN1;
            default:
                return FREQ_CHN2;
        }
    }
}
