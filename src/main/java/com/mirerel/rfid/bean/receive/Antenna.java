/*
 * Holds one antenna's configuration as read back from the reader, so a multi-antenna reader yields
 * several instances. It extends Success and only stores values, and its setters do no checks.
 */
package com.mirerel.rfid.bean.receive;

/**
 * GetAntenna CMD_GET_ANT_CONFIG 可用天线的配置信息。
 */
public class Antenna extends Success {

    /**
     * 天线编号。读写器的天线个数将会返回多个这样的值
     */
    private int antId;

    /**
     * 功率，单位 0.25dBm
     */
    private int power;

    /**
     * 驻留时间，单位 ms
     */
    private int dwellTime;

    /**
     * 盘点的反射时间。如果 cycle 小于 dwell ，则使用Dwell 值取代cycle
     */
    private int cycles;

    /**
     * 天线是否使能
     */
    private boolean enable;

    public int getAntId() {
        return antId;
    }

    public void setAntId(int antId) {
        this.antId = antId;
    }

    /**
     * Raw count in 0.25 dBm steps, so a value of 120 means 30 dBm; divide by 4 before showing dBm.
     */
    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    /**
     * Returned as stored; the swap to dwell time when cycles is smaller is not applied here.
     */
    public int getCycles() {
        return cycles;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public String toString() {
        return "Antenna{" +
                "antId=" + antId +
                ", power=" + power +
                ", dwellTime=" + dwellTime +
                ", cycles=" + cycles +
                ", enable=" + enable +
                '}';
    }
}
