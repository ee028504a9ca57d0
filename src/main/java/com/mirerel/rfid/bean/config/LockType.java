/*
 * Lock action codes 0 to 3 plus LOCK_ALL, whose stored byte (byte) 0xFF is -1 in Java.
 */
package com.mirerel.rfid.bean.config;

public enum LockType {
    OPEN((byte) 0x00),
    LOCK((byte) 0x01),
    PERMANENT_OPEN((byte) 0x02),
    PERMANENT_LOCK((byte) 0x03),
    LOCK_ALL((byte) 0xFF),
    ;

    private final byte value;

    LockType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * The case matches 255, not -1, so LOCK_ALL.getValue() passed straight in widens to -1 and
     * returns LOCK; callers holding the byte must pass it masked with & 0xFF to get LOCK_ALL back.
     * Unlisted codes also return LOCK, not OPEN.
     */
    public static LockType valueOf(int value) {
        switch (value) {
            case 0:
                return OPEN;
            case 1:
                return LOCK;
            case 2:
                return PERMANENT_OPEN;
            case 3:
                return PERMANENT_LOCK;
            case 255:
                return LOCK_ALL;
            default:
                return LOCK;
        }
    }
}
