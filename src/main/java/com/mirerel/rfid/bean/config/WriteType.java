/*
 * Chooses between a plain tag write (0x00) and a write with lock (0x01).
 */
package com.mirerel.rfid.bean.config;

/**
 * 标签写操作时锁定操作模式
 */
public enum  WriteType {
    WRITE_ONLY((byte) 0x00),
    WRITE_LOCK((byte) 0x01);

    private final byte value;

    WriteType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Any code other than 0x01 decodes as WRITE_ONLY.
     */
    public static WriteType valueOf(int val) {
        switch (val) {
            case 0x01:
                return WRITE_LOCK;
            case 0x00:
            default:
                return WRITE_ONLY;
        }
    }
}
