/*
 * Builds the write payload: a 10-byte header laid out like the read request (antenna, password,
 * bank, start word, word count), followed by wordLength * 2 data bytes. The builder parses a hex
 * data string and checks that it is long enough. The WriteConfig constructor rearranges an
 * existing payload, copies its data from byte 9 onward and leaves the antenna byte zero.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.send.WriteConfig;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.Arrays;

public class FMWriteConfig {
    private final byte[] data;

    public FMWriteConfig(Builder builder) {
        // When zero, wordLength is set to half the hex character count and written back into the
        // builder.
        if (builder.wordLength == 0) {
            builder.wordLength = builder.data.length() >> 1;
        }
        this.data = new byte[10 + builder.wordLength * 2];
        this.data[0] = (byte) builder.antId;

        byte[] tmp = ArrayUtils.reverseArray(ArrayUtils.hexStringToBytes(builder.password));
        System.arraycopy(tmp, 0, this.data, 1, Math.min(tmp.length, 4));

        this.data[5] = (byte) builder.memBank.getValue();
        byte[] wordAddress = ArrayUtils.intToByteArrayRe(builder.wordAddress);
        byte[] wordLen = ArrayUtils.intToByteArrayRe(builder.wordLength);
        System.arraycopy(wordAddress, 0, this.data, 6, 2);
        System.arraycopy(wordLen, 0, this.data, 8, 2);

        tmp = ArrayUtils.hexStringToBytes(builder.data);
        // This check happens after the header is filled, and data bytes beyond wordLength * 2 are
        // ignored. With the default wordLength of 6, at least 12 bytes are needed and the payload
        // is 22 bytes long.
        if (tmp.length < (builder.wordLength * 2)) {
            throw new RuntimeException("The length of the Data field in FMWriteConfig is incorrect");
        }
        System.arraycopy(tmp, 0, this.data, 10, builder.wordLength * 2);
    }

    public FMWriteConfig(WriteConfig writeConfig) {
        byte[] input = writeConfig.getData();
        byte[] pwd = Arrays.copyOfRange(input, 0, 4);

        // In the source, bytes 5 and 6 hold the start word and bytes 7 and 8 the word count, after
        // the password in bytes 0 to 3 and the bank in byte 4.
        int wordAddress = ArrayUtils.byteArrayToInt(input, 5, 2);
        int wordLen = ArrayUtils.byteArrayToInt(input, 7, 2);
        this.data = new byte[10 + (wordLen * 2)];

        System.arraycopy(ArrayUtils.reverseArray(pwd), 0, this.data, 1, 4);

        this.data[5] = input[4];
        System.arraycopy(ArrayUtils.intToByteArrayRe(wordAddress), 0, this.data, 6, 2);
        System.arraycopy(ArrayUtils.intToByteArrayRe(wordLen), 0, this.data, 8, 2);
        // The source must hold at least 9 + wordLen * 2 bytes, or this copy throws.
        System.arraycopy(input, 9, this.data, 10, wordLen * 2);
    }

    public byte[] getData() {
        return this.data;
    }

    public static class Builder {
        private int antId;
        private String password = "00000000";
        private MemBank memBank = MemBank.EPC;
        private int wordAddress = 2;
        private int wordLength = 6;
        private String data;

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

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public FMWriteConfig build() {
            return new FMWriteConfig(this);
        }
    }
}
