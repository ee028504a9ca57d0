/*
 * Builds a 7-byte return-loss request: one antenna byte, a two-byte power value and a four-byte
 * frequency, all from the Builder.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.util.ArrayUtils;

public class ReturnLossConfig {

    // 天线编号|Power|Frequency
    private final byte[] data = new byte[1 + 2 + 4];

    public ReturnLossConfig(Builder builder) {
        data[0] = (byte) builder.antId;
        // Power uses bytes 2–3 of intToByteArray's result at offsets 1–2; frequency keeps all four
        // bytes at offsets 3–6.
        System.arraycopy(ArrayUtils.intToByteArray(builder.power), 2, data, 1, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.frequency), 0, data, 3, 4);
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * All three fields default to 0.
         */
        private int antId;
        private int power;
        private int frequency;

        public Builder setAntId(int antId) {
            this.antId = antId;
            return this;
        }

        public Builder setPower(int power) {
            this.power = power;
            return this;
        }

        public Builder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public ReturnLossConfig build() {
            return new ReturnLossConfig(this);
        }
    }
}
