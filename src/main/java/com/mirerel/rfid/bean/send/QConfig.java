/*
 * Packs Q settings into a 4-byte payload ordered type, init, max, min.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.QType;

public class QConfig {

    // Q_Type|Init|Max|Min
    private final byte[] data = new byte[1 + 1 + 1 + 1];

    public QConfig(Builder builder) {
        data[0] = builder.type.getValue();
        // The write order is init, max, min; each int keeps only its low eight bits, so 260
        // becomes 4.
        data[1] = (byte) builder.init;
        data[2] = (byte) builder.max;
        data[3] = (byte) builder.min;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * The defaults are dynamic Q starting at 5 and bounded by 0 and 9, so build() works
         * without any setter.
         */
        private QType type = QType.DYNAMIC;
        private int init = 5;
        private int max = 9;
        private int min;

        public Builder setType(QType type) {
            this.type = type;
            return this;
        }

        public Builder setInit(int init) {
            this.init = init;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public Builder setMin(int min) {
            this.min = min;
            return this;
        }

        public QConfig build() {
            return new QConfig(this);
        }
    }
}
