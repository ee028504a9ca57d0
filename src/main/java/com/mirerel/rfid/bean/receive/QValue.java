/*
 * Holds a Q algorithm setting from a reply on top of the Success command byte; type stays null
 * until set, and the three Q values start at 0.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.QType;

/**
 * Q algorithm setting: its type and the initial, maximum and minimum Q.
 */
public class QValue extends Success {
    private QType type;
    /**
     * The setters take any int, so nothing here keeps min at or below init and init at or below
     * max. toString prints the values in the order init, max, min.
     */
    private int init;
    private int max;
    private int min;

    public QType getType() {
        return type;
    }

    public void setType(QType type) {
        this.type = type;
    }

    public int getInit() {
        return init;
    }

    public void setInit(int init) {
        this.init = init;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public String toString() {
        return "QValue{" +
                "type=" + type +
                ", init=" + init +
                ", max=" + max +
                ", min=" + min +
                '}';
    }
}
