/*
 * Packs a tag-write request into one byte array: four bytes of access password, one memory-bank
 * byte, a two-byte start word address, a two-byte word count, then the data bytes. The Builder
 * collects the values with defaults, build() hands itself to the constructor, which encodes
 * everything once, and getData returns that same array.
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.util.ArrayUtils;

//待写的标签信息（写标签）
public class WriteConfig {

    private final byte[] data;

    public WriteConfig(Builder builder) {
        // A word is two bytes, so the default wordLength 6 gives len 12 and a 21-byte array (9
        // header bytes plus 12 data bytes).
        int len = builder.wordLength << 1;
        data = new byte[9 + len];
        //访问密码
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.password), 0, data, 0, 4);
        //待操作的Bank区
        data[4] = builder.memBank.getValue();
        //待写的数据区起始字地址
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordAddress), 2, data, 5, 2);
        //待写的数据长度，按字计数
        System.arraycopy(ArrayUtils.intToByteArray(builder.wordLength), 2, data, 7, 2);
        //待写的数据
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.data), 0, data, 9, len);
    }

    public byte[] getData() {
        return data;
    }

    public static class Builder {
        // 访问密码
        private String password = "00000000";
        // EPC 区
        private MemBank memBank = MemBank.EPC;
        // 起始字地址 2 EPC
        private int wordAddress = 2;
        // 按字计数，字长为 2 字节
        private int wordLength = 6;
        // 待写数据
        private String data;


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

        public WriteConfig build() {
            return new WriteConfig(this);
        }
    }
}
