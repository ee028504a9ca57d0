/*
 * Holds an RSSI filter setting from a reply on top of the Success command byte; it starts disabled
 * with a threshold of 0.0, and the two fields are set independently.
 */
package com.mirerel.rfid.bean.receive;

/**
 * RSSI filter: whether it is on, and its threshold in dBm.
 */
public class RssiFilter extends Success {
    private boolean enable;
    private float rssi;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "RssiFilter{" +
                "enable=" + enable +
                ", rssi=" + rssi +
                '}';
    }
}
