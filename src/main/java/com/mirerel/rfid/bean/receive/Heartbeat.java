/*
 * Holds the type and data numbers of one heartbeat reply on top of the Success command byte; both
 * are plain ints that start at 0 and are not checked.
 */
package com.mirerel.rfid.bean.receive;

/**
 * A heartbeat sent by the reader: its type and data.
 */
public class Heartbeat extends Success {
    private int type;
    private int data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Heartbeat{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
