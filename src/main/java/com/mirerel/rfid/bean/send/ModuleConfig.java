/*
 * Builds a 5-byte module-setting payload: a type byte followed by four bytes whose layout depends
 * on the setting type.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.util.ArrayUtils;

public class ModuleConfig {

    // SettingType|Data
    private final byte[] data = new byte[1 + 4];

    public ModuleConfig(Builder builder) {
        data[0] = builder.type.getValue();
        // Heartbeat: bytes 2–3 of data go to offsets 1–2, offset 3 stays 0, and the low byte of
        // option goes to offset 4.
        if (builder.type == ModuleSettingType.TYPE_HEARTBEAT) {
            data[4] = (byte) builder.option;
            System.arraycopy(ArrayUtils.intToByteArray(builder.data), 2, data, 1, 2);
        } else if (builder.type == ModuleSettingType.TYPE_HID_FLAG) {
            // HID flag: the low byte of data goes to offset 3 and the low byte of option to offset
            // 4; offsets 1–2 stay 0.
            data[3] = (byte) builder.data;
            data[4] = (byte) builder.option;
        } else {
            // Every other type writes all four bytes of option to offsets 1–4 and ignores data.
            System.arraycopy(ArrayUtils.intToByteArray(builder.option), 0, data, 1, 4);
        }
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * type has no default and is read first; if it is unset, the constructor throws
         * NullPointerException.
         */
        private ModuleSettingType type;
        private int option;
        private int data;

        public Builder setType(ModuleSettingType type) {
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

        public ModuleConfig build() {
            return new ModuleConfig(this);
        }
    }
}
