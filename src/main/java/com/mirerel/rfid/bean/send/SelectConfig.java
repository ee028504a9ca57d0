/*
 * Builds a variable-length select payload: a six-byte frame of target, action, bank, address,
 * length and truncation around mask bytes decoded from a hex string. The constructor sizes the
 * array from the mask, so data must be set before build().
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.SelectAction;
import com.mirerel.rfid.bean.config.SelectTarget;
import com.mirerel.rfid.util.ArrayUtils;

public class SelectConfig {

    // Target|Action|MemBank|Address|Length|Data|Truncation
    private final byte[] data;

    public SelectConfig(Builder builder) {
        // The mask byte count is half the hex length, e.g. "A1B2C3" gives 3 bytes and a 9-byte
        // array; an odd trailing digit is dropped, and null data throws NullPointerException.
        int dataLen = builder.data.length() >> 1;
        data = new byte[6 + dataLen];
        data[0] = builder.target.getValue();
        data[1] = builder.action.getValue();
        data[2] = builder.memBank.getValue();
        // For the EPC bank the stored address is raised by 4, so address 0 is sent as 4; other
        // banks send the address unchanged.
        data[3] = (byte) (builder.address + (builder.memBank == MemBank.EPC ? 4 : 0));
        // A length of 0 means it is derived as the mask bytes minus the unadjusted address, e.g. 3
        // mask bytes at address 0 give 3.
        data[4] = builder.length == 0 ? (byte) (dataLen - builder.address) : (byte) builder.length;
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.data), 0, data, 5, dataLen);
        // Truncation is the final byte, right after the mask.
        data[5 + dataLen] = (byte) builder.truncation;
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private SelectTarget target = SelectTarget.SL;
        private SelectAction action = SelectAction.Action000;
        private MemBank memBank = MemBank.EPC;
        private int address;
        private int length;
        private String data;
        private int truncation;

        public Builder setTarget(SelectTarget target) {
            this.target = target;
            return this;
        }

        public Builder setAction(SelectAction action) {
            this.action = action;
            return this;
        }

        public Builder setMemBank(MemBank memBank) {
            this.memBank = memBank;
            return this;
        }

        public Builder setAddress(int address) {
            this.address = address;
            return this;
        }

        public Builder setLength(int length) {
            this.length = length;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setTruncation(int truncation) {
            this.truncation = truncation;
            return this;
        }

        public SelectConfig build() {
            return new SelectConfig(this);
        }
    }
}
