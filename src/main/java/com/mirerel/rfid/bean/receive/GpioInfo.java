/*
 * Holds the levels of all GPIO inputs and outputs, one byte per port in each array.
 */
package com.mirerel.rfid.bean.receive;

import java.util.Arrays;

/**
 * GpioInfo CMD_GET_ALL_GPIO GPIO 输入状态
 */
public class GpioInfo extends Success {

    /**
     * GPI信息
     * 0保留
     * 1低电平
     * 2高电平
     */
    private byte[] gpis;

    /**
     * GPO信息
     * 0保留
     * 1低电平
     * 2高电平
     */
    private byte[] gpos;

    /**
     * Returns the stored array itself, so changes made by the caller show in this object; toString
     * prints null for an unset array.
     */
    public byte[] getGpis() {
        return gpis;
    }

    public void setGpis(byte[] gpis) {
        this.gpis = gpis;
    }

    public byte[] getGpos() {
        return gpos;
    }

    public void setGpos(byte[] gpos) {
        this.gpos = gpos;
    }

    @Override
    public String toString() {
        return "GpioInfo{" +
                "gpis=" + Arrays.toString(gpis) +
                ", gpos=" + Arrays.toString(gpos) +
                '}';
    }
}
