/*
 * Builds an 8-byte frequency-plan payload: a region byte, a four-byte Fhss value, a one-byte
 * spacing and a two-byte count, written at fixed offsets by the constructor from the Builder
 * values.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.util.ArrayUtils;

public class FrequencyConfig {

    // Region|Fhss|FreqSpace|FreqCount
    private final byte[] data = new byte[1 + 4 + 1 + 2];

    public FrequencyConfig(Builder builder) {
        data[0] = builder.region.getValue();
        // Fhss keeps all four bytes of intToByteArray's result at offsets 1–4, whereas freqCount
        // below keeps only bytes 2–3, at offsets 6–7.
        System.arraycopy(ArrayUtils.intToByteArray(builder.fhss), 0, data, 1, 4);
        data[5] = (byte) builder.freqSpace;
        System.arraycopy(ArrayUtils.intToByteArray(builder.freqCount), 2, data, 6, 2);
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * Region defaults to FREQ_CHN1; the numeric fields start at 0.
         */
        private Region region = Region.FREQ_CHN1;
        private int fhss;
        private int freqSpace;
        private int freqCount;

        public Builder setRegion(Region region) {
            this.region = region;
            return this;
        }

        public Builder setFhss(int fhss) {
            this.fhss = fhss;
            return this;
        }

        public Builder setFreqSpace(int freqSpace) {
            this.freqSpace = freqSpace;
            return this;
        }

        public Builder setFreqCount(int freqCount) {
            this.freqCount = freqCount;
            return this;
        }

        public FrequencyConfig build() {
            return new FrequencyConfig(this);
        }
    }
}
