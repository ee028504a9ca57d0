/*
 * Carries a one-byte heartbeat enable flag as a TLV parameter, tagged HEARTBEAT when built empty.
 * Encoding always yields length 1 and the low eight bits of the flag.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;

public class Heartbeat extends TLVParameter {

    protected int enable;

    public Heartbeat() {
        TAG = AntParamType.HEARTBEAT.getValue();
    }

    public Heartbeat(byte[] heartbeat) {
        decodeByte(heartbeat);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        if (VALUE.length < 1) throw new IllegalArgumentException("incorrect type");
        // The byte is sign-extended, so a wire value of 0xFF reads back as -1.
        enable = VALUE[0];
    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 1;
        // The cast keeps only the low eight bits; for example, 300 is sent as 44.
        VALUE = new byte[]{(byte) enable};
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
