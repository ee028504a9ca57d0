/*
 * Holds one tag report after a write: timestamp, antenna, signal strength, the tag's EPC and an
 * optional TID, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

public class WrittenTag extends Success {

    /**
     * 标签反馈时间戳，精度 10ms
     */
    private long timestamp;

    /**
     * Antenna number the tag was seen on.
     */
    private int ant;

    /**
     * Tag signal strength as a float.
     */
    private float rssi;

    /**
     * 标签 EPC,中间无间隔
     */
    private String data;

    /**
     * 实时读取内容时返回数据区 TID
     */
    private String tid;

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


    /**
     * Returns the EPC string kept in data; there is no epc field, so read a written tag's EPC
     * here.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Prints data and tid in quotes, so unset values show as 'null'.
     */
    @Override
    public String toString() {
        return "WrittenTag{" +
                "timestamp=" + timestamp +
                ", ant=" + ant +
                ", rssi=" + rssi +
                ", data='" + data + '\'' +
                ", tid='" + tid + '\'' +
                '}';
    }
}
