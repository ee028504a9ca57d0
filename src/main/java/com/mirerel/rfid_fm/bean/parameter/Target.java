/*
 * Carries a one-byte target value as a TLV parameter, tagged TARGET when built empty. Decoding
 * keeps the first value byte, and encoding always sends length 1.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;

public class Target extends TLVParameter {

    /**
     * Starts at 0 on a fresh instance.
     */
    protected int target;

    public Target() {
        TAG = AntParamType.TARGET.getValue();
    }

    public Target(byte[] target) {
        decodeByte(target);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        if (VALUE.length < 1) throw new IllegalArgumentException("incorrect type");
        // The byte is sign-extended, so wire values of 128 and above become negative.
        target = VALUE[0];
    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 1;
        VALUE = new byte[]{(byte) target};
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

}
