/*
 * Maps reader and antenna parameter kinds to their one-byte codes, grouped as 0x0_ general
 * settings, 0x2_ protocol settings and 0x3_ antenna settings, with ALL as 0xFF. getValue gives the
 * code to send, and valueOf(byte) turns a received code back into a constant.
 */
package com.mirerel.rfid_fm.bean.config;

public enum AntParamType {
    SAVE_MODE((byte) 0x01),//掉电是否保存
    HEARTBEAT((byte) 0x02),

    PROFILE_NUM((byte) 0x21),
    TARGET((byte) 0x22),
    SESSION((byte) 0x23),
    TAG_FOCUS((byte) 0x24),

    ANT_CHANNEL((byte) 0x31),
    ANT_POWER((byte) 0x32),
    QUERY_TIME((byte) 0x33),
    QUERY_COUNT((byte) 0x34),
    QUERY_CIRCLE((byte) 0x35),
    ANT_INTERVAL((byte) 0x36),
    ANT_CIRCLE_INTERVAL((byte) 0x37),
    ANT_CIRCLE_COUNT((byte) 0x38),

    /**
     * As a Java byte, 0xFF is stored as -1.
     */
    ALL((byte) 0xFF);

    private final byte value;

    AntParamType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Every listed case fits in the positive byte range, so the byte switch matches them directly.
     * Any code not listed returns ALL, not just 0xFF, so an unknown byte is never rejected; for
     * example 0x40 yields ALL.
     */
    public static AntParamType valueOf(byte value) {
        switch (value) {
            case 0x01:
                return SAVE_MODE;
            case 0x02:
                return HEARTBEAT;
            case 0x21:
                return PROFILE_NUM;
            case 0x22:
                return TARGET;
            case 0x23:
                return SESSION;
            case 0x24:
                return TAG_FOCUS;
            case 0x31:
                return ANT_CHANNEL;
            case 0x32:
                return ANT_POWER;
            case 0x33:
                return QUERY_TIME;
            case 0x34:
                return QUERY_COUNT;
            case 0x35:
                return QUERY_CIRCLE;
            case 0x36:
                return ANT_INTERVAL;
            case 0x37:
                return ANT_CIRCLE_INTERVAL;
            case 0x38:
                return ANT_CIRCLE_COUNT;
            default:
                return ALL;
        }
    }

}
