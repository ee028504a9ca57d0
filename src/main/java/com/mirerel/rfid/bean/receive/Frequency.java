/*
 * Holds the reader's frequency settings as read back: the region plus hop and custom-frequency
 * parameters, stored without validation on top of Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.Region;

public class Frequency extends Success {
    /**
     * 频率设置
     */
    private Region region;

    /**
     * 跳频不驻留频道，单位为次
     */
    private int fhss;

    /**
     * 频率间隔，自定义频率，单位 0.1kHz
     */
    private int freqSpace;

    /**
     * 自定义频率数量
     */
    private int freqCount;

    /**
     * Null until setRegion runs, and toString then prints region=null.
     */
    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public int getFhss() {
        return fhss;
    }

    public void setFhss(int fhss) {
        this.fhss = fhss;
    }

    /**
     * Counts 0.1 kHz steps, so 2500 means 250 kHz between custom frequencies.
     */
    public int getFreqSpace() {
        return freqSpace;
    }

    public void setFreqSpace(int freqSpace) {
        this.freqSpace = freqSpace;
    }

    public int getFreqCount() {
        return freqCount;
    }

    public void setFreqCount(int freqCount) {
        this.freqCount = freqCount;
    }

    @Override
    public String toString() {
        return "Frequency{" +
                "region=" + region +
                ", fhss=" + fhss +
                ", freqSpace=" + freqSpace +
                ", freqCount=" + freqCount +
                '}';
    }
}
