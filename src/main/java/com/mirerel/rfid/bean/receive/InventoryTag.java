/*
 * Holds one tag report from an inventory: when and on which antenna the tag was seen, its signal
 * strength, its EPC, an optional TID and extra data, the frequency and two phase readings. It
 * extends Success and only stores values, and its setters do no conversion or checks.
 */
package com.mirerel.rfid.bean.receive;

public class InventoryTag extends Success {

    /**
     * 标签反馈时间戳，精度 10ms
     */
    private long timestamp;

    /**
     * 天线编号
     */
    private int ant;

    /**
     * 标签信号强度 RSSI
     */
    private float rssi;

    /**
     * 标签的 EPC 号，中间无间隔
     */
    private String epc;

    /**
     * 实时读取内容时返回数据区 TID
     */
    private String tid;

    /**
     * 实时读取的数据 不做解析，无空格隔开
     */
    private String data;

    /**
     * 标签天线对应读写器工作频率
     */
    private int frequency;

    /**
     * 本次相位
     */
    private float phaseBegin;

    /**
     * 上一次相位
     */
    private float phaseEnd;

    /**
     * Held in a long as reported; nothing here turns it into a date or time.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAnt() {
        return ant;
    }

    public void setAnt(int ant) {
        this.ant = ant;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    /**
     * Null unless setTid is called, and the same holds for data.
     */
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Raw int whose unit is set by the sender, with no conversion here.
     */
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * phaseBegin holds the current reading and phaseEnd the previous one, so their difference
     * gives the phase change between reports.
     */
    public float getPhaseBegin() {
        return phaseBegin;
    }

    public void setPhaseBegin(float phaseBegin) {
        this.phaseBegin = phaseBegin;
    }

    public float getPhaseEnd() {
        return phaseEnd;
    }

    public void setPhaseEnd(float phaseEnd) {
        this.phaseEnd = phaseEnd;
    }

    /**
     * String fields are quoted, so an unset tid prints as tid='null'.
     */
    @Override
    public String toString() {
        return "InventoryTag{" +
                "timestamp=" + timestamp +
                ", ant=" + ant +
                ", rssi=" + rssi +
                ", epc='" + epc + '\'' +
                ", tid='" + tid + '\'' +
                ", data='" + data + '\'' +
                ", frequency=" + frequency +
                ", phaseBegin=" + phaseBegin +
                ", phaseEnd=" + phaseEnd +
                '}';
    }
}
