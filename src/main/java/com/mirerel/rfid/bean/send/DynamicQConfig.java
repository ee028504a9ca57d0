/*
 * Packs four dynamic-Q tuning values into a 4-byte payload, one byte each in MinCycle, MaxCycle,
 * MinCount, MaxCount order, via the Builder-to-constructor path.
 */
package com.mirerel.rfid.bean.send;

public class DynamicQConfig {

    // MinCycle|MaxCycle|MinCount|MaxCount
    private final byte[] data = new byte[1 + 1 + 1 + 1];

    public DynamicQConfig(Builder builder) {
        // Each int is cast to byte, keeping its low eight bits: 16 stays 16, while 256 becomes 0.
        data[0] = (byte) builder.minCycle;
        data[1] = (byte) builder.maxCycle;
        data[2] = (byte) builder.minCount;
        data[3] = (byte) builder.maxCount;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * The cycle bounds default to 1 and 16; both counts default to 0.
         */
        private int minCycle = 1;
        private int maxCycle = 16;
        private int minCount;
        private int maxCount;

        public Builder setMinCycle(int minCycle) {
            this.minCycle = minCycle;
            return this;
        }

        public Builder setMaxCycle(int maxCycle) {
            this.maxCycle = maxCycle;
            return this;
        }

        public Builder setMinCount(int minCount) {
            this.minCount = minCount;
            return this;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public DynamicQConfig build() {
            return new DynamicQConfig(this);
        }
    }
}
