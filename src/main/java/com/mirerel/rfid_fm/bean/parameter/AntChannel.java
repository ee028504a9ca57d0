/*
 * Carries one antenna channel number as a TLV parameter with a two-byte value, tagged with
 * AntParamType.ANT_CHANNEL when built empty. Decoding goes through TLVParameter.decodeByte, which
 * fills VALUE before decodeByteSpecific reads it. Encoding sets LENGTH and VALUE for encodeByte to
 * frame.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

public class AntChannel extends TLVParameter {

    /**
     * Defaults to 1, so encoding a fresh instance sends channel 1.
     */
    protected int antChannel = 1;

    public AntChannel() {
        TAG = AntParamType.ANT_CHANNEL.getValue();
    }

    public AntChannel(byte[] antChannel) {
        decodeByte(antChannel);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {

        // Reads the VALUE field, which is the same array decodeByte passes in. Shorter values are
        // rejected, and bytes past the first two are ignored.
        if (VALUE.length < 2) throw new IllegalArgumentException("incorrect type");
        antChannel = ArrayUtils.byteArrayToInt(VALUE, 0, 2, false);

    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 2;
        VALUE = new byte[LENGTH];
        byte[] temp = ArrayUtils.intToByteArray(antChannel);
        // Only two of the four converted bytes are kept, element 3 first, so the value always
        // occupies exactly two bytes.
        VALUE[0] = temp[3];
        VALUE[1] = temp[2];
    }

    public int getAntChannel() {
        return antChannel;
    }

    public void setAntChannel(int antChannel) {
        this.antChannel = antChannel;
    }
}
