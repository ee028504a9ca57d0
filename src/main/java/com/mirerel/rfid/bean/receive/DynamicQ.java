/*
 * Carries the four dynamic Q bounds of a reply, extending Success so that the reply's command byte
 * comes with them. Each field is 0 until its setter runs, and toString prints all four in the
 * order they are declared.
 */
package com.mirerel.rfid.bean.receive;

/**
 * Dynamic Q setting: the cycle and count bounds.
 */
public class DynamicQ extends Success {
    /**
     * The setters take any int, and nothing here keeps minCycle at or below maxCycle, or minCount
     * at or below maxCount.
     */
    private int minCycle;
    private int maxCycle;
    private int minCount;
    private int maxCount;

    public int getMinCycle() {
        return minCycle;
    }

    public void setMinCycle(int minCycle) {
        this.minCycle = minCycle;
    }

    public int getMaxCycle() {
        return maxCycle;
    }

    public void setMaxCycle(int maxCycle) {
        this.maxCycle = maxCycle;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public String toString() {
        return "DynamicQ{" +
                "minCycle=" + minCycle +
                ", maxCycle=" + maxCycle +
                ", minCount=" + minCount +
                ", maxCount=" + maxCount +
                '}';
    }
}
