/*
 * Holds one antenna's measured VSWR and return loss as floats, on top of Success.
 */
package com.mirerel.rfid.bean.receive;

/**
 * ReturnLoss CMD_GET_RETURNLOSS 天线回波损耗
 */
public class ReturnLoss extends Success {

    /**
     * 天线ID
     */
    private int antId;

    /**
     * 驻波比（VSWR）
     */
    private float vswr;

    /**
     * 回波损耗（Loss）
     */
    private float loss;

    public int getAntId() {
        return antId;
    }

    public void setAntId(int antId) {
        this.antId = antId;
    }

    /**
     * VSWR and loss are separate fields, and neither is derived from the other here.
     */
    public float getVswr() {
        return vswr;
    }

    public void setVswr(float vswr) {
        this.vswr = vswr;
    }

    public float getLoss() {
        return loss;
    }

    public void setLoss(float loss) {
        this.loss = loss;
    }

    /**
     * Prints both floats in Java's default float form.
     */
    @Override
    public String toString() {
        return "ReturnLoss{" +
                "antId=" + antId +
                ", vswr=" + vswr +
                ", loss=" + loss +
                '}';
    }
}
