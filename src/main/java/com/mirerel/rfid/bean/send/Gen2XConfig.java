/*
 * Builds a fixed 12-byte Gen2X payload from a scan ID, an app size, a hex app ID and a mode, with
 * the mode always in the last byte.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.AppSize;
import com.mirerel.rfid.bean.config.Gen2XMode;
import com.mirerel.rfid.util.ArrayUtils;

public class Gen2XConfig {

    // ScanId|APP Size|APP ID(up to 4 bytes)|...|Mode (last byte)
    private final byte[] data = new byte[12];

    public Gen2XConfig(Builder builder) {
        data[0] = (byte) builder.scanId;
        data[1] = builder.appSize.getValue();
        byte[] appId = ArrayUtils.hexStringToBytes(builder.appId);
        // At most four decoded app-ID bytes are copied to offsets 2–5, and a shorter ID leaves the
        // rest at zero; offsets 6–10 are never written, so they stay 0.
        System.arraycopy(appId, 0, data, 2, Math.min(4, appId.length));
        data[11] = builder.mode.getValue();
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private int scanId;
        /**
         * appSize and mode have no defaults; if they are left null, getValue() in the constructor
         * throws NullPointerException.
         */
        private AppSize appSize;
        private String appId;
        private Gen2XMode mode;

        public Builder setScanId(int scanId) {
            this.scanId = scanId;
            return this;
        }

        public Builder setAppSize(AppSize appSize) {
            this.appSize = appSize;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setMode(Gen2XMode mode) {
            this.mode = mode;
            return this;
        }

        public Gen2XConfig build() {
            return new Gen2XConfig(this);
        }
    }
}
