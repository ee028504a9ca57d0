/*
 * Lists the reader's frequency region settings, each paired with the one-byte code used on the
 * wire. getValue yields the code for an outgoing setting, and valueOf(int) maps a received code
 * back, covering 0x00 through 0x18 and 0xFF.
 */
package com.mirerel.rfid.bean.config;

/**
 * 频率设置
 */
public enum  Region {
    /**
     * Code 0x00 selects custom frequencies, whose spacing and count appear as freqSpace and
     * freqCount in Frequency.
     */
    FREQ_CUSTOM((byte)0x00),
    FREQ_FCC((byte)0x01),
    FREQ_ETSI((byte) 0x02),
    FREQ_CHN1((byte) 0x03),
    FREQ_CHN2((byte) 0x04),
    FREQ_JPN((byte) 0x05),
    FREQ_HK((byte) 0x06),
    FREQ_TAIWAN((byte) 0x07),
    FREQ_ETSI_UPPER((byte) 0x08),
    FREQ_KOREA((byte) 0x09),
    FREQ_MALAYSIA((byte) 0x0A),
    FREQ_SOUTH_AFRICA((byte) 0x0B),
    FREQ_BRAZIL((byte) 0x0C),
    FREQ_THAILAND((byte) 0x0D),
    FREQ_AUSTRALIA((byte) 0x0E),
    FREQ_SINGAPORE((byte) 0x0F),
    FREQ_INDIA((byte) 0x10),
    FREQ_URUGUAY((byte) 0x11),
    FREQ_VIETNAM((byte) 0x12),
    FREQ_ISRAEL((byte) 0x13),
    FREQ_PHILIPPINES((byte) 0x14),
    FREQ_INDONESIA((byte) 0x15),
    FREQ_NEW_ZEALAND((byte) 0x16),
    FREQ_PERU((byte) 0x17),
    FREQ_RUSSIA((byte) 0x18),
    /**
     * Stored as (byte) 0xFF, so getValue returns -1 when read as a signed Java byte.
     */
    FREQ_FOR_RESERVED((byte) 0xFF);

    private final byte value;

    Region(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Takes an int so callers can pass a code masked to 0-255. An unmasked signed byte 0xFF
     * arrives as -1, matches no case and still reaches FREQ_FOR_RESERVED through default.
     */
    public static Region valueOf(int val) {
        switch (val) {
            case 0x01:
                return FREQ_FCC;
            case 0x02:
                return FREQ_ETSI;
            case 0x03:
                return FREQ_CHN1;
            case 0x04:
                return FREQ_CHN2;
            case 0x05:
                return FREQ_JPN;
            case 0x06:
                return FREQ_HK;
            case 0x07:
                return FREQ_TAIWAN;
            case 0x08:
                return FREQ_ETSI_UPPER;
            case 0x09:
                return FREQ_KOREA;
            case 0x0A:
                return FREQ_MALAYSIA;
            case 0x0B:
                return FREQ_SOUTH_AFRICA;
            case 0x0C:
                return FREQ_BRAZIL;
            case 0x0D:
                return FREQ_THAILAND;
            case 0x0E:
                return FREQ_AUSTRALIA;
            case 0x0F:
                return FREQ_SINGAPORE;
            case 0x10:
                return FREQ_INDIA;
            case 0x11:
                return FREQ_URUGUAY;
            case 0x12:
                return FREQ_VIETNAM;
            case 0x13:
                return FREQ_ISRAEL;
            case 0x14:
                return FREQ_PHILIPPINES;
            case 0x15:
                return FREQ_INDONESIA;
            case 0x16:
                return FREQ_NEW_ZEALAND;
            case 0x17:
                return FREQ_PERU;
            case 0x18:
                return FREQ_RUSSIA;
            case 0x00:
                return FREQ_CUSTOM;
            // 0xFF and any unlisted code, such as 0x19, return FREQ_FOR_RESERVED rather than null.
            case 0xFF:
            default:
                return FREQ_FOR_RESERVED;

        }
    }


}
