/*
 * Carries an antenna cycle interval as a TLV parameter with a fixed four-byte value, tagged
 * ANT_CIRCLE_INTERVAL when built empty. decodeByte fills VALUE and the tag from the incoming frame
 * before decodeByteSpecific runs, and encodeByte frames the four bytes set here as tag, 4, value.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

public class AntCircleInterval extends TLVParameter {

    /**
     * Unlike the count, this has no explicit default, so a fresh instance encodes 0.
     */
    protected int antCircleInterval;

    public AntCircleInterval() {
        TAG = AntParamType.ANT_CIRCLE_INTERVAL.getValue();
    }

    public AntCircleInterval(byte[] antCircleInterval) {
        decodeByte(antCircleInterval);
    }


    @Override
    protected void decodeByteSpecific(byte[] value) {

        // Rejects values shorter than four bytes and ignores any extra.
        if (VALUE.length < 4) throw new IllegalArgumentException("incorrect type");
        antCircleInterval = ArrayUtils.byteArrayToInt(VALUE, 0, 4, false);

    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 4;
        VALUE = ArrayUtils.intToByteArrayRe(antCircleInterval);
    }

    public int getAntCircleInterval() {
        return antCircleInterval;
    }

    public void setAntCircleInterval(int antCircleInterval) {
        this.antCircleInterval = antCircleInterval;
    }
}
