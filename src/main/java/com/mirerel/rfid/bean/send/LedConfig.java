/*
 * Builds a 6-byte LED command: an action byte followed by red, green and blue bytes at offsets
 * 1–3.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.LedAction;

public class LedConfig {

    //LedAction|R|G|B|...
    private final byte[] data = new byte[6];

    public LedConfig(Builder builder) {
        // Only offsets 0–3 are written; offsets 4 and 5 always stay 0.
        data[0] = builder.action.getValue();
        data[1] = builder.red;
        data[2] = builder.green;
        data[3] = builder.blue;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * action has no default, so calling build() without setAction throws NullPointerException
         * in the constructor; the colors default to 0.
         */
        private LedAction action;
        private byte red;
        private byte green;
        private byte blue;

        public Builder setAction(LedAction action) {
            this.action = action;
            return this;
        }

        /**
         * The setters take a byte, so a channel value of 200 must be passed as (byte) 200.
         */
        public Builder setRed(byte red) {
            this.red = red;
            return this;
        }

        public Builder setGreen(byte green) {
            this.green = green;
            return this;
        }

        public Builder setBlue(byte blue) {
            this.blue = blue;
            return this;
        }

        public LedConfig build() {
            return new LedConfig(this);
        }
    }
}
