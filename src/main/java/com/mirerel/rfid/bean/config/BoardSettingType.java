/*
 * Pairs each board setting kind with a one-byte code and converts an integer code back to its
 * constant.
 */
package com.mirerel.rfid.bean.config;

public enum BoardSettingType {
    TYPE_GET_GPIO_COUNT((byte) 0),
    TYPE_BLE_FLAG((byte) 1),
    TYPE_BAUD((byte) 2),
    TYPE_SET_GPI_DEBOUNCE_TIME((byte) 3),
    TYPE_TRIGGER_INV_FLAG((byte) 4);

    private final byte value;

    private BoardSettingType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Reverses getValue: 0 and any number outside 1 to 4, such as -1 or 9, return
     * TYPE_GET_GPIO_COUNT rather than throwing.
     */
    public static BoardSettingType valueOf(int value) {
        switch (value) {
            case 1:
                return TYPE_BLE_FLAG;
            case 2:
                return TYPE_BAUD;
            case 3:
                return TYPE_SET_GPI_DEBOUNCE_TIME;
            case 4:
                return TYPE_TRIGGER_INV_FLAG;
            default:
                return TYPE_GET_GPIO_COUNT;
        }
    }
}
