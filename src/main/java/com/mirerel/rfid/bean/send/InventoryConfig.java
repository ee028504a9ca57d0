/*
 * Builds a 9-byte inventory payload: four access-password bytes, a bank byte, then a two-byte word
 * pointer and a two-byte word count. The Builder supplies defaults for every field, so build()
 * works even when no setter is called.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.Bank;
import com.mirerel.rfid.util.ArrayUtils;

public class InventoryConfig {

    // AccessPassword|Bank|WordPtr|WordCnt
    private final byte[] data = new byte[4 + 1 + 2 + 2];

    public InventoryConfig(Builder builder) {
        // The hex password must decode to at least four bytes or arraycopy throws; any bytes past
        // the fourth are dropped.
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.password), 0, data, 0, 4);
        data[4] = builder.bank.getValue();
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordAddress), 2, data, 5, 2);
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordLength), 2, data, 7, 2);
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        private String password = "00000000";
        /**
         * The defaults read 6 words from the TID bank, starting at word 0.
         */
        private Bank bank = Bank.TID;
        private int wordAddress;
        private int wordLength = 6;

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setBank(Bank bank) {
            this.bank = bank;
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

        public InventoryConfig build() {
            return new InventoryConfig(this);
        }
    }
}
