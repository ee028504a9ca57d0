/*
 * Gives the one-byte codes that choose which tags a later inventory targets, and valueOf(int) maps
 * received codes back.
 */
package com.mirerel.rfid.bean.config;

/***
 * 选择
 */
public enum Select {
    /**
     * 所有标签
     */
    SELECT_ALL((byte) 0x00),

    /**
     * 后续的盘点所包含的目标标记群为SL非具有指执资产 SL==FALSE
     * 的标签
     */
    SELECT_NOT_ASSERTED((byte) 0x02),

    /**
     * 后续的盘点所包含的目标标签为SL具有指执资产 SL==TRUE的标签
     */
    SELECT_ASSERTED((byte) 0x03);

    private final byte value;

    Select(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Code 0x01 has no constant, so it and any other unlisted value return SELECT_ALL.
     */
    public static Select valueOf(int val) {
        switch (val) {
            case 0x02:
                return SELECT_NOT_ASSERTED;
            case 0x03:
                return SELECT_ASSERTED;
            case 0x00:
            default:
                return SELECT_ALL;
        }
    }
}
