/*
 * Builds a variable-length select payload: byte 0 is the memory bank, bytes 1 to 4 the start
 * position in bits, bytes 5 to 8 the mask length in bits, and the mask bytes follow. The builder
 * takes byte counts and a hex mask string. The SelectConfig constructor takes the bank, address
 * and length from source bytes 2 to 4 and the mask from byte 5 onward.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.send.SelectConfig;
import com.mirerel.rfid.util.ArrayUtils;

public class FMSelectConfig {
    private final byte[] data;


    public FMSelectConfig(Builder builder) {
        // A zero length means the whole mask is used, at half the hex character count. This value
        // is written back into the builder, so a reused builder keeps it.
        if (builder.length == 0) {
            builder.length = builder.data.length() >> 1;
        }
        this.data = new byte[9 + builder.length];
        this.data[0] = (byte) builder.memBank.getValue();
        // The byte address and length are multiplied by 8 to give bit values: address 4 with data
        // "3000" gives 32 and 16, in an 11-byte payload.
        byte[] tmp = ArrayUtils.intToByteArrayRe(builder.address * 8);
        System.arraycopy(tmp, 0, this.data, 1, 4);
        tmp = ArrayUtils.intToByteArrayRe(builder.length * 8);
        System.arraycopy(tmp, 0, this.data, 5, 4);
        // This check runs after the array is allocated, and a mask shorter than the requested
        // length throws instead of being copied past its end.
        if (builder.data.length() < builder.length * 2) {
            throw new RuntimeException("The length of the Data field in FMSelectTag is incorrect");
        }
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.data), 0, this.data, 9, builder.length);

    }

    public FMSelectConfig(SelectConfig config) {
        byte[] input = config.getData();

        this.data = new byte[9 + input[4]];
        this.data[0] = input[2];
        System.arraycopy(ArrayUtils.intToByteArrayRe(input[3] * 8), 0, this.data, 1, 4);
        System.arraycopy(ArrayUtils.intToByteArrayRe(input[4] * 8), 0, this.data, 5, 4);
        System.arraycopy(input, 5, this.data, 9, input[4]);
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

        public FMSelectConfig build() {
            return new FMSelectConfig(this);
        }
    }
}
