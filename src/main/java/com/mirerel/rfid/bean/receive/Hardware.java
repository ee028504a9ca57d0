/*
 * Holds the reader's hardware details: the PCBA version code, the RF chip type and the hardware ID
 * string, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.ChipType;

/**
 * Hardware CMD_GET_HARDWARE 读写器硬件信息
 */
public class Hardware extends Success {

    /**
     * pcba版本号
     * pcba= 0x22 表示 V2.2
     * pcba= 0x10 表示 V1.0
     */
    private int pcba;

    /**
     * 射频芯片类型
     * 0x01，表示 E710
     * 0x02，表示 Impinj
     */
    private ChipType type;

    /**
     * 硬件 ID
     */
    private String hardwareId;

    /**
     * Raw version code; print it in hex to read the version, since decimal 34 is 0x22, which means
     * V2.2.
     */
    public int getPcba() {
        return pcba;
    }

    public void setPcba(int pcba) {
        this.pcba = pcba;
    }

    public ChipType getType() {
        return type;
    }

    public void setType(ChipType type) {
        this.type = type;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    /**
     * Quotes hardwareId, so an unset ID prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "Hardware{" +
                "pcba=" + pcba +
                ", type=" + type +
                ", hardwareId='" + hardwareId + '\'' +
                '}';
    }
}
