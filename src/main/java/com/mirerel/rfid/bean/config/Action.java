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
}
