/*
 * Carries an antenna cycle count as a TLV parameter with a fixed four-byte value, tagged
 * ANT_CIRCLE_COUNT when built empty. The byte-array constructor takes its tag from the frame's
 * first byte through decodeByte instead. Encoding always produces a six-byte frame: the tag, the
 * length 4, then the four value bytes.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

public class AntCircleCount extends TLVParameter {

    /**
     * Defaults to 1 on a fresh instance.
     */
    protected int antCircleCount = 1;

    public AntCircleCount() {
        TAG = AntParamType.ANT_CIRCLE_COUNT.getValue();
    }

    public AntCircleCount(byte[] antCircleCount) {
        decodeByte(antCircleCount);
    }


    @Override
    protected void decodeByteSpecific(byte[] value) {

        // Values under four bytes throw, and only the first four bytes are read.
        if (VALUE.length < 4) throw new IllegalArgumentException("incorrect type");
        antCircleCount = ArrayUtils.byteArrayToInt(VALUE, 0, 4, false);

    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 4;
        VALUE = ArrayUtils.intToByteArrayRe(antCircleCount);
    }

    public int getAntCircleCount() {
        return antCircleCount;
    }

    public void setAntCircleCount(int antCircleCount) {
        this.antCircleCount = antCircleCount;
    }
}
