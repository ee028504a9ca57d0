/*
 * Builds a match payload with the same layout and length checks as the builder path of
 * FMSelectConfig: byte 0 is the bank, bytes 1 to 4 the bit start, bytes 5 to 8 the bit length, and
 * the mask bytes follow. It has only the builder constructor.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.util.ArrayUtils;

public class MatchRule {
    private final byte[] data;

    public MatchRule(Builder builder) {
        if (builder.length == 0) {
            // A zero length defaults to half the hex string's character count and is stored back
            // into the builder.
            builder.length = builder.data.length() >> 1;
        }
        this.data = new byte[9 + builder.length];
        this.data[0] = (byte) builder.memBank.getValue();
        byte[] tmp = ArrayUtils.intToByteArrayRe(builder.address * 8);
        System.arraycopy(tmp, 0, this.data, 1, 4);
        tmp = ArrayUtils.intToByteArrayRe(builder.length * 8);
        System.arraycopy(tmp, 0, this.data, 5, 4);
        // A null data string fails at the first length() call with a NullPointerException, and a
        // string that is too short throws a RuntimeException here.
        if (builder.data.length() < builder.length * 2) {
            throw new RuntimeException("The length of the Data field in FMSelectTag is incorrect");
        }
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.data), 0, this.data, 9, builder.length);

    }

    public byte[] getData() {
        return this.data;
    }

    public static class Builder {
        private MemBank memBank = MemBank.EPC;
        private int address;
        private int length;
        private String data;

        public Builder() {

        }

        public Builder setMemBank(MemBank memBank) {
            this.memBank = memBank;
            return this;
        }

        public Builder setAddress(int address) {
            this.address = address;
            return this;
        }

        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public MatchRule build() {
            return new MatchRule(this);
        }
    }
}
