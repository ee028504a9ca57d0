/*
 * Builds the 6-byte frequency payload for an FM request: byte 0 is the region, byte 1 the
 * frequency type and bytes 2 to 5 the frequency. A Builder can supply enum values and an int, or
 * the bytes of an existing FrequencyConfig can be remapped into the same layout. getData returns
 * the internal array itself, not a copy.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.send.FrequencyConfig;
import com.mirerel.rfid_fm.bean.config.FMRegion;
import com.mirerel.rfid_fm.bean.config.FreqType;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.Arrays;

public class FMFrequencyConfig {
    private final byte[] data;


    public FMFrequencyConfig(Builder builder) {
        this.data = new byte[6];
        this.data[0] = (byte) builder.region.getValue();
        this.data[1] = (byte) builder.type.getValue();
        byte[] tmp = ArrayUtils.intToByteArrayRe(builder.freq);
        System.arraycopy(tmp, 0, this.data, 2, 4);
    }

    public FMFrequencyConfig(FrequencyConfig config) {
        byte[] input = config.getData();
        this.data = new byte[6];
        // The source region byte is one higher than the value stored here, so a source value of 1
        // becomes 0.
        this.data[0] = (byte) (input[0] - 1);
        // The type is derived, not copied: a zero frequency in source bytes 1 to 4 gives 1, and
        // any other frequency gives 0.
        this.data[1] = (byte) (ArrayUtils.byteArrayToInt(input, 1, 4) == 0 ? 1 : 0);
        byte[] tmp = Arrays.copyOfRange(input, 1, 5);
        tmp = ArrayUtils.reverseArray(tmp);
        System.arraycopy(tmp, 0, this.data, 2, 4);
    }

    public byte[] getData() {
        return this.data;
    }

    public static class Builder {
        private FMRegion region = FMRegion.FREQ_FCC;
        private FreqType type = FreqType.FIX;
        /**
         * The frequency stays 0 when setFreq is never called.
         */
        private int freq;

        public Builder() {

        }

        public Builder setRegion(FMRegion region) {
            this.region = region;
            return this;
        }

        public Builder setType(FreqType type) {
            this.type = type;
            return this;
        }

        public Builder setFreq(int freq) {
            this.freq = freq;
            return this;
        }

        public FMFrequencyConfig build() {
            return new FMFrequencyConfig(this);
        }
    }
}
