/*
 * Builds the 10-byte lock payload: byte 0 is the antenna, bytes 1 to 4 the password, byte 5 the
 * config, bytes 6 and 7 a two-byte area mask and bytes 8 and 9 the matching action bits. Both
 * constructors reduce the request to an area index and an action code, then getMask and getAction
 * set two bits for that index. Mask and action go low byte first, as the password and the other
 * numbers of this protocol do. The LockConfig path leaves bytes 0 and 5 at zero.
 */
package com.mirerel.rfid_fm.bean.send;

import com.mirerel.rfid.bean.config.LockType;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.PasswordType;
import com.mirerel.rfid.bean.send.LockConfig;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.Arrays;

public class FMLockConfig {
    private final byte[] data;

    public FMLockConfig(Builder builder) {
        this.data = new byte[10];
        this.data[0] = (byte) builder.antId;
        byte[] tmp = ArrayUtils.reverseArray(ArrayUtils.hexStringToBytes(builder.password));
        // At most four password bytes are copied, and a shorter password leaves the remaining
        // bytes zero.
        System.arraycopy(tmp, 0, this.data, 1, Math.min(tmp.length, 4));
        this.data[5] = (byte) builder.config;

        // The kill password on the reserved bank takes index 4. Every other case takes 3 minus the
        // bank value, so a bank value of 1 gives index 2.
        int index = builder.memBank == MemBank.RESERVED && builder.passwordType == PasswordType.KILL
                ? 4
                : 3 - builder.memBank.getValue();

        System.arraycopy(this.getMask(index), 0, this.data, 6, 2);
        // OPEN and PERMANENT_LOCK keep their value as the action code, and other lock types are
        // flipped to 3 minus their value.
        int action = builder.lockType == LockType.OPEN
                ||
                builder.lockType == LockType.PERMANENT_LOCK
                ?
                builder.lockType.getValue()
                :
                3 - builder.lockType.getValue();
        System.arraycopy(this.getAction(index, action), 0, this.data, 8, 2);
    }

    public FMLockConfig(LockConfig config) {
        byte[] input = config.getData();
        this.data = new byte[10];
        byte[] tmp = Arrays.copyOfRange(input, 0, 4);
        tmp = ArrayUtils.reverseArray(tmp);
        System.arraycopy(tmp, 0, this.data, 1, 4);

        // Source byte 4 equal to zero together with byte 5 equal to one picks index 4; otherwise
        // the index is 3 minus byte 4.
        int index = input[4] == 0 && input[5] == 1 ? 4 : 3 - input[4];

        System.arraycopy(this.getMask(index), 0, this.data, 6, 2);

        // Codes 0 and 3 pass through unchanged while 1 and 2 swap, since 3 - 1 = 2 and 3 - 2 = 1.
        int action = input[6] == 0 || input[6] == 3 ? input[6] : 3 - input[6];
        System.arraycopy(this.getAction(index, action), 0, this.data, 8, 2);
    }

    // Each lockable area takes two bits, four areas per byte
    private byte[] getMask(int index) {
        byte[] mask = new byte[2];
        // Index 4 gives byte 1, bit 0, so mask[1] = 0x03; index 2 gives byte 0, bits 4 and 5, so
        // mask[0] = 0x30. Only indexes 0 to 7 fit in the two bytes.
        int byteIndex = index / 4;
        int bitIndex = index % 4 * 2;
        mask[byteIndex] |= (0x03 << bitIndex);
        return mask;
    }

    private byte[] getAction(int index, int action) {
        byte[] operate = new byte[2];
        int byteIndex = index / 4;
        int bitIndex = index % 4 * 2;
        // The action code is shifted in without masking. With index 4 and action 2 the result is
        // {0x00, 0x02}, so data[9] = 0x02.
        operate[byteIndex] |= (action << bitIndex);
        return operate;
    }

    public byte[] getData() {
        return this.data;
    }

    public static class Builder {
        private int antId;
        private String password = "00000000";
        private int config;
        private MemBank memBank = MemBank.EPC;
        private PasswordType passwordType = PasswordType.ACCESS;
        private LockType lockType = LockType.LOCK;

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

        public Builder setConfig(int config) {
            this.config = config;
            return this;
        }

        public Builder setMemBank(MemBank memBank) {
            this.memBank = memBank;
            return this;
        }

        public Builder setPasswordType(PasswordType passwordType) {
            this.passwordType = passwordType;
            return this;
        }

        public Builder setLockType(LockType lockType) {
            this.lockType = lockType;
            return this;
        }

        public FMLockConfig build() {
            return new FMLockConfig(this);
        }
    }
}
