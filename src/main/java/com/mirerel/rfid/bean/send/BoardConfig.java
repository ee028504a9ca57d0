/*
 * Builds a fixed five-byte board setting payload: the builder collects a setting type and an
 * integer option, and the constructor packs them into one array that getData hands out.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.BoardSettingType;
import com.mirerel.rfid.util.ArrayUtils;

public class BoardConfig {
    private final byte[] data = new byte[5];

    public BoardConfig(Builder builder) {
        // Byte 0 holds the setting type's value; the type must be set first, or this throws
        // NullPointerException.
        this.data[0] = builder.type.getValue();
        // Bytes 1 to 4 take the first four bytes of the converted option.
        System.arraycopy(ArrayUtils.intToByteArray(builder.option), 0, this.data, 1, 4);
    }

    public byte[] getData() {
        // Returns the internal array itself, so a caller's changes alter this config's payload.
        return data;
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private BoardSettingType type;
        private int option;
        private int data;

        public Builder setType(BoardSettingType type) {
            this.type = type;
            return this;
        }

        public Builder setOption(int option) {
            this.option = option;
            return this;
        }

        public Builder setData(int data) {
            this.data = data;
            return this;
        }

        public BoardConfig build() {
            return new BoardConfig(this);
        }
    }
}
