/*
 * Builds a 7-byte lock command: four access-password bytes followed by memory bank, password type
 * and lock type bytes, each taken from an enum's getValue().
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.LockType;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.PasswordType;
import com.mirerel.rfid.util.ArrayUtils;

public class LockConfig {

    //AccessPassword|MemBank|Password Type|Lock Type
    private final byte[] data = new byte[4 + 1 + 1 + 1];

    public LockConfig(Builder builder) {
        // Only the first four decoded password bytes are used; a hex string that decodes to fewer
        // makes arraycopy throw.
        System.arraycopy(ArrayUtils.hexStringToBytes(builder.password), 0, data, 0, 4);
        data[4] = builder.memBank.getValue();
        data[5] = builder.passwordType.getValue();
        data[6] = builder.lockType.getValue();
    }

    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * The defaults lock the EPC bank with password type ACCESS, so calling build() straight
         * away still gives a complete payload.
         */
        private String password = "00000000";
        private MemBank memBank = MemBank.EPC;
        private PasswordType passwordType = PasswordType.ACCESS;
        private LockType lockType = LockType.LOCK;

        public Builder setPassword(String password) {
            this.password = password;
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

        public LockConfig build() {
            return new LockConfig(this);
        }
    }
}
