/*
 * Carries an antenna interval as a TLV parameter with a fixed four-byte value, tagged ANT_INTERVAL
 * when built empty. Decoding reads the first four bytes of VALUE after decodeByte has split the
 * frame. Encoding always yields a six-byte frame.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

public class AntInterval extends TLVParameter {

    /**
     * Left at 0 until set or decoded.
     */
    protected int antInterval;

    public AntInterval() {
        TAG = AntParamType.ANT_INTERVAL.getValue();
    }

    public AntInterval(byte[] antInterval) {
        decodeByte(antInterval);
    }


    @Override
    protected void decodeByteSpecific(byte[] value) {

        // Throws on fewer than four value bytes.
        if (VALUE.length < 4) throw new IllegalArgumentException("incorrect type");
        antInterval = ArrayUtils.byteArrayToInt(VALUE, 0, 4, false);

    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 4;
        VALUE = ArrayUtils.intToByteArrayRe(antInterval);
    }

    public int getAntInterval() {
        return antInterval;
    }

    public void setAntInterval(int antInterval) {
        this.antInterval = antInterval;
    }
}
