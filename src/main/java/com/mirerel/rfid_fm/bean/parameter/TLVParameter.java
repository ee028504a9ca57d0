/*
 * Base for the tag-length-value parameters. decodeByte splits a frame into TAG, LENGTH and VALUE
 * before handing VALUE to the subclass. encodeByte lets the subclass set LENGTH and VALUE first,
 * then frames them behind TAG and LENGTH. Subclasses keep their decoded state in their own fields,
 * while these three fields hold the last frame decoded or encoded.
 */
package com.mirerel.rfid_fm.bean.parameter;

public abstract class TLVParameter {

    protected byte TAG;
    protected byte LENGTH;

    protected byte[] VALUE;

    public TLVParameter() {
    }

    public void decodeByte(byte[] data) {
        // Frames under three bytes are rejected, so a parameter with an empty value cannot be
        // decoded.
        if (data.length < 3) throw new IllegalArgumentException("incorrect type");
        TAG = data[0];
        LENGTH = data[1];
        // Masks the length to 0 to 255. Bytes past the declared length are ignored; for example,
        // {tag, 2, a, b, c} keeps only a and b.
        int length = data[1] & 0xFF;
        if (length > data.length - 2) throw new IllegalArgumentException("incorrect type");
        VALUE = new byte[length];
        System.arraycopy(data, 2, VALUE, 0, VALUE.length);
        decodeByteSpecific(VALUE);
    }

    protected abstract void decodeByteSpecific(byte[] value);

    public byte[] encodeByte() {
        // Must run first, because the frame size below comes from the LENGTH it sets.
        encodeByteSpecific();
        byte[] bytes = new byte[LENGTH + 2];
        bytes[0] = TAG;
        bytes[1] = LENGTH;
        System.arraycopy(VALUE, 0, bytes, 2, VALUE.length);
        return bytes;
    }

    protected abstract void encodeByteSpecific();

    public byte getTag() {
        return TAG;
    }

    public byte getLength() {
        return LENGTH;
    }

    public byte[] getVALUE() {
        return VALUE;
    }
}
