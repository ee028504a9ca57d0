/*
 * Pairs the RF chip type with the RFID working mode the reader reports, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.ChipType;
import com.mirerel.rfid.bean.config.RFMode;

/**
 * RFModeInfo CMD_GET_RFID_MODE RFID 工作模式
 */
public class RFModeInfo extends Success {

    /**
     * 射频芯片类型
     * 0x01，表示 E710
     */
    private ChipType type;

    /**
     * 工作模式
     */
    private RFMode mode;

    /**
     * Uses the same ChipType as Hardware.
     */
    public ChipType getType() {
        return type;
    }

    public void setType(ChipType type) {
        this.type = type;
    }

    public RFMode getMode() {
        return mode;
    }

    public void setMode(RFMode mode) {
        this.mode = mode;
    }

    /**
     * Both enum fields print through their toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "RFModeInfo{" +
                "type=" + type +
                ", mode=" + mode +
                '}';
    }
}
