/*
 * Builds a 9-byte read command: four access-password bytes, a memory bank byte, then a two-byte
 * word pointer and a two-byte word count, all from the Builder.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.util.ArrayUtils;

public class ReadConfig {

    // AccessPassword|MemBank|WordPtr|Num(word)
    private final byte[] data = new byte[4 + 1 + 2 + 2];

    public ReadConfig(Builder builder) {
        // The hex password must decode to at least four bytes or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.password), 0, data, 0, 4);
        data[4] = builder.memBank.getValue();
        // The pointer and the count each take bytes 2–3 of intToByteArray's result, at offsets 5–6
        // and 7–8.
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordAddress), 2, data, 5, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordLength), 2, data, 7, 2);
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private String password = "00000000";
        /**
         * The defaults read 6 words of the EPC bank, starting at word 2.
         */
        private MemBank memBank = MemBank.EPC;
        private int wordAddress = 2;
        private int wordLength = 6;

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

        public ReadConfig build() {
            return new ReadConfig(this);
        }
    }
}
