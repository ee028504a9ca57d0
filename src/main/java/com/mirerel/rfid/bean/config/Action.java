/*
 * What a custom inventory does: switch to its antenna and run one inventory round.
 */
package com.mirerel.rfid.bean.config;

public enum Action {
    SWITCH_ANTENNA_AND_INVENTORY((byte) 0x00),
    ;

    private final byte value;

    Action(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Every unlisted code returns SWITCH_ANTENNA_AND_INVENTORY.
     */
    public static Action valueOf(int value) {
        switch (value) {
            case 0:
            default:
                return SWITCH_ANTENNA_AND_INVENTORY;
        }
    }
}
