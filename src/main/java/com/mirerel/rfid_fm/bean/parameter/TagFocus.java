/*
 * Carries a tag-focus setting as a TLV parameter with a fixed four-byte value, tagged TAG_FOCUS
 * when built empty. Decoding reads the first four value bytes, and encoding always produces a
 * six-byte frame.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid.util.ArrayUtils;

public class TagFocus extends TLVParameter {

    /**
     * Starts at 0 until set or decoded.
     */
    protected int tagFocus;

    public TagFocus() {
        TAG = AntParamType.TAG_FOCUS.getValue();
    }

    public TagFocus(byte[] tagFocus) {
        decodeByte(tagFocus);
    }


    @Override
    protected void decodeByteSpecific(byte[] value) {

        // Values shorter than four bytes throw, and extra bytes are ignored.
        if (VALUE.length < 4) throw new IllegalArgumentException("incorrect type");
        tagFocus = ArrayUtils.byteArrayToInt(VALUE, 0, 4, false);

    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 4;
        // Always four bytes, matching the fixed LENGTH set above.
        VALUE = ArrayUtils.intToByteArrayRe(tagFocus);
    }

    public int getTagFocus() {
        return tagFocus;
    }

    public void setTagFocus(int tagFocus) {
        this.tagFocus = tagFocus;
    }
}
