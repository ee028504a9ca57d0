/*
 * Product kind codes: 0 is MODULE and 1 is READER.
 */
package com.mirerel.rfid.bean.config;

public enum ProductType {
    // 模块
    MODULE((byte) 0x00),
    // 读写器
    READER((byte) 0x01),
    ;

    private final byte value;

    ProductType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Only 1 returns READER; 0 and every unlisted value, such as 2, return MODULE.
     */
    public static ProductType valueOf(int value) {
        switch (value) {
            case 1:
                return READER;
            case 0:
            default:
                return MODULE;
        }
    }
}
