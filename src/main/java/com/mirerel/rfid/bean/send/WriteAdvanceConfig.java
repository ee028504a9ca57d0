/*
 * Builds a variable-length write command: access password, memory bank, two-byte word pointer and
 * word count, the data bytes, and a trailing write-type byte. The array size follows wordLength,
 * not the data string, so the two must agree.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.WriteType;
import com.mirerel.rfid.util.ArrayUtils;

public class WriteAdvanceConfig {

    // AccessPassword|MemBank|WordPtr|Num(word)|Data|WriteType
    private final byte[] data;

    public WriteAdvanceConfig(Builder builder) {
        // Each word is two bytes: the default 6 words give 12 data bytes and a 4+1+2+2+12+1 =
        // 22-byte array.
        int dataLen = builder.wordLength << 1;
        data = new byte[4 + 1 + 2 + 2 + dataLen + 1];
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.password), 0, data, 0, 4);
        data[4] = builder.memBank.getValue();
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordAddress), 2, data, 5, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordLength), 2, data, 7, 2);
        // The decoded data must hold at least dataLen bytes or arraycopy throws, and any extra
        // bytes are ignored; data has no default, so it must be set to a hex string.
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.data), 0, data, 9, dataLen);
        // The write type sits right after the data, at offset 9 + dataLen.
        data[9 + dataLen] = builder.writeType.getValue();
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private String password = "00000000";
        private MemBank memBank = MemBank.EPC;
        /**
         * The defaults write 6 words to the EPC bank, starting at word 2, with WRITE_ONLY.
         */
        private int wordAddress = 2;
        private int wordLength = 6;
        private String data;
        private WriteType writeType = WriteType.WRITE_ONLY;

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setMemBank(MemBank memBank) {
            this.memBank = memBank;
            return this;
        }

        public Builder setWordAddress(int wordAddress) {
            this.wordAddress = wordAddress;
            return this;
        }

        public Builder setWordLength(int wordLength) {
            this.wordLength = wordLength;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setWriteType(WriteType writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteAdvanceConfig build() {
            return new WriteAdvanceConfig(this);
        }
    }
}
