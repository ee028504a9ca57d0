/*
 * Builds the 10-byte read payload: byte 0 is the antenna, bytes 1 to 4 the password, byte 5 the
 * memory bank, bytes 6 and 7 the start word and bytes 8 and 9 the word count. The builder fills it
 * from typed fields. The ReadConfig constructor reorders an existing payload whose password comes
 * first, and leaves the antenna byte zero.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.send.ReadConfig;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.Arrays;

public class FMReadConfig {

    private final byte[] data;

    public FMReadConfig(Builder builder) {
        this.data = new byte[10];
        this.data[0] = (byte) builder.antId;

        byte[] tmp = ArrayUtils.reverseArray(ArrayUtils.hexStringToBytes(builder.password));
        System.arraycopy(tmp, 0, this.data, 1, Math.min(tmp.length, 4));

        this.data[5] = (byte) builder.memBank.getValue();
        // Only the first two bytes of each converted int are copied, so the address and length are
        // limited to what two bytes can hold.
        byte[] wordAddress = ArrayUtils.intToByteArrayRe(builder.wordAddress);
        byte[] wordLen = ArrayUtils.intToByteArrayRe(builder.wordLength);
        System.arraycopy(wordAddress, 0, this.data, 6, 2);
        System.arraycopy(wordLen, 0, this.data, 8, 2);
    }

    public FMReadConfig(ReadConfig readConfig) {
        byte[] input = readConfig.getData();
        this.data = new byte[10];
        // In the source, the password is in bytes 0 to 3, the bank in byte 4, the address in bytes
        // 5 and 6 and the length in bytes 7 and 8.
        int wordAddress = ArrayUtils.byteArrayToInt(input, 5, 2);
        int wordLen = ArrayUtils.byteArrayToInt(input, 7, 2);

        // The password bytes are reversed, as the builder path also reverses them.
        byte[] tmp = Arrays.copyOfRange(input, 0, 4);
        tmp = ArrayUtils.reverseArray(tmp);
        System.arraycopy(tmp, 0, this.data, 1, 4);
        this.data[5] = input[4];
        System.arraycopy(ArrayUtils.intToByteArrayRe(wordAddress), 0, this.data,
                6, 2);
        System.arraycopy(ArrayUtils.intToByteArrayRe(wordLen), 0, this.data,
                8, 2);
    }

    public byte[] getData() {
        return this.data;
    }

    public static class Builder {
        private int antId;
        private String password = "00000000";
        private MemBank memBank = MemBank.EPC;
        /**
         * By default, six words are read starting at word 2 of the EPC bank.
         */
        private int wordAddress = 2;
        private int wordLength = 6;

        public Builder() {
        }

        public Builder setAntId(int antId) {
            this.antId = antId;
            return this;
        }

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

        public FMReadConfig build() {
            return new FMReadConfig(this);
        }
    }
}
