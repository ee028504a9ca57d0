/*
 * Memory bank codes of a tag.
 */
package com.mirerel.rfid.bean.config;

public enum MemBank {
    RESERVED((byte) 0x00),
    EPC((byte) 0x01),
    TID((byte) 0x02),
    USER((byte) 0x03),
    ;

    private final byte value;

    MemBank(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Every unlisted code returns EPC.
     */
    public static MemBank valueOf(int value) {
        // Code 1 shares the default branch, so valueOf(1), valueOf(9) and valueOf(-1) all give
        // EPC. This int overload sits beside the enum's built-in valueOf(String).
        switch (value) {
            case 0:
                return RESERVED;
            case 2:
                return TID;
            case 3:
                return USER;
            case 1:
            default:
                return EPC;
        }
    }
}
