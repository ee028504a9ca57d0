/*
 * Holds the result of reading a tag memory bank: which bank, how many tags, the data and its
 * length, plus antenna and signal strength, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.MemBank;

public class ReadTag extends Success {
    /**
     * Memory bank the data came from; null until set.
     */
    private MemBank memBank;
    /**
     * Number of tags reported for this read.
     */
    private int tagCount;
    /**
     * Length as reported with the data; nothing here checks it against data.length().
     */
    private int dataLength;
    /**
     * Data text as received, stored without parsing.
     */
    private String data;
    private int antId;
    private float rssi;

    public MemBank getMemBank() {
        return memBank;
    }

    public void setMemBank(MemBank memBank) {
        this.memBank = memBank;
    }

    public int getTagCount() {
        return tagCount;
    }

    public void setTagCount(int tagCount) {
        this.tagCount = tagCount;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getAntId() {
        return antId;
    }

    public void setAntId(int antId) {
        this.antId = antId;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ReadTag{" +
                "memBank=" + memBank +
                ", tagCount=" + tagCount +
                ", dataLength=" + dataLength +
                ", data='" + data + '\'' +
                ", antId=" + antId +
                ", rssi=" + rssi +
                '}';
    }
}
