/*
 * Carries a one-byte profile number as a TLV parameter, tagged PROFILE_NUM when built empty.
 * Decoding reads the first value byte, and encoding always sends length 1.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;

public class ProfileNum extends TLVParameter {

    /**
     * Defaults to 23, so a fresh instance encodes as the tag, then 1, then 23.
     */
    protected int number = 23;

    public ProfileNum() {
        TAG = AntParamType.PROFILE_NUM.getValue();
    }

    public ProfileNum(byte[] antennaConfig) {
        decodeByte(antennaConfig);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        if (VALUE.length < 1) throw new IllegalArgumentException("incorrect type");
        // Sign-extended, so wire values of 128 and above read back negative.
        number = VALUE[0];
    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 1;
        VALUE = new byte[]{(byte) number};
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
