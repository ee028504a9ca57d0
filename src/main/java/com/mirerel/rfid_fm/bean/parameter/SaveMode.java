/*
 * Carries a one-byte save mode as a TLV parameter, tagged SAVE_MODE when built empty. Decoding
 * takes the first value byte, and encoding always sends length 1.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;

public class SaveMode extends TLVParameter {

    /**
     * Defaults to 1, so a fresh instance encodes as the tag, then 1, then 1.
     */
    protected int mode = 1;

    public SaveMode() {
        TAG = AntParamType.SAVE_MODE.getValue();
    }

    public SaveMode(byte[] mode) {
        decodeByte(mode);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {

        if (VALUE.length < 1) throw new IllegalArgumentException("incorrect type");
        // Sign-extended from a byte, so 0xFF reads back as -1.
        mode = VALUE[0];
    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 1;
        VALUE = new byte[]{(byte) mode};
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
