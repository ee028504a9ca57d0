/*
 * Serializes one antenna's settings into a fixed 8-byte payload: Builder setters collect the
 * values, build() passes the builder to the constructor, which writes each value at a fixed
 * offset, and getData() exposes the bytes.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.util.ArrayUtils;

public class AntConfig {

    // 天线ID|Power|Dwell Time|Cycles|Status
    private final byte[] data = new byte[1 + 2 + 2 + 2 + 1];

    public AntConfig(Builder builder) {
        data[0] = (byte) builder.antId;
        // Copies bytes 2–3 of intToByteArray's result, so power, dwell time and cycles each take
        // two bytes, at offsets 1, 3 and 5.
        System.arraycopy(ArrayUtils.intToByteArray(builder.power), 2, data, 1, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.dwellTime), 2, data, 3, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.cycles), 2, data, 5, 2);
        data[7] = builder.enable ? (byte) 0x01 : (byte) 0x00;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private int antId;
        private int power;
        /**
         * Dwell time defaults to 1000 and enable to true; antId, power and cycles stay 0 unless
         * set.
         */
        private int dwellTime = 1000;
        private int cycles;
        private boolean enable = true;

        public Builder setAntId(int antId) {
            this.antId = antId;
            return this;
        }

        public Builder setPower(int power) {
            this.power = power;
            return this;
        }

        public Builder setDwellTime(int dwellTime) {
            this.dwellTime = dwellTime;
            return this;
        }

        public Builder setCycles(int cycles) {
            this.cycles = cycles;
            return this;
        }

        public Builder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public AntConfig build() {
            return new AntConfig(this);
        }
    }
}
