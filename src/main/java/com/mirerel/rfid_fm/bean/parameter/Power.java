/*
 * Holds one antenna's output and write power. A stored write power of 0 means unset, and
 * getWritePower then returns the output power, which AntPower relies on when it leaves the write
 * bytes zero.
 */
package com.mirerel.rfid_fm.bean.parameter;

public class Power {

    private int outputPower;
    private int writePower;

    public Power() {
    }

    public Power(int outputPower) {
        this.outputPower = outputPower;
    }

    public int getOutputPower() {
        return outputPower;
    }

    public void setOutputPower(int outputPower) {
        this.outputPower = outputPower;
    }

    public int getWritePower() {
        return writePower == 0 ? outputPower : writePower;
    }

    public void setWritePower(int writePower) {
        this.writePower = writePower;
    }

    @Override
    public String toString() {
        // Prints the stored write power, so an unset one shows as 0 even though getWritePower
        // reports the output power.
        return "Power{" +
                "outputPower=" + outputPower +
                ", writePower=" + writePower +
                '}';
    }
}
