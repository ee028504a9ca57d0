/*
 * Packs five Gen2X enum settings into a 5-byte payload, one byte per setting in Crypto, Code, CR,
 * CRP, ID-type order, each byte taken from the enum's getValue().
 */
package com.mirerel.rfid.bean.send;

import com.mirerel.rfid.bean.config.Gen2XCode;
import com.mirerel.rfid.bean.config.Gen2XCr;
import com.mirerel.rfid.bean.config.Gen2XCrProtection;
import com.mirerel.rfid.bean.config.Gen2XCrypto;
import com.mirerel.rfid.bean.config.Gen2XIdType;

public class Gen2XParam {

    //Crypto|Code|CR|CR Protection(CRP)|ID Type
    private final byte[] data = new byte[1 + 1 + 1 + 1 + 1];

    public Gen2XParam(Builder builder) {
        // Every builder field is read unconditionally, so all five setters must be called before
        // build(); a missing one throws NullPointerException here.
        data[0] = builder.crypto.getValue();
        data[1] = builder.code.getValue();
        data[2] = builder.cr.getValue();
        data[3] = builder.crProtection.getValue();
        data[4] = builder.idType.getValue();
    }

    /**
     * Returns the array itself, so changes made by the caller alter this object's payload.
     */
    public byte[] getData() {
        return data;
    }

    public static class Builder {
        /**
         * None of these fields has a default value.
         */
        private Gen2XCrypto crypto;
        private Gen2XCode code;
        private Gen2XCr cr;
        private Gen2XCrProtection crProtection;
        private Gen2XIdType idType;

        public Builder setCrypto(Gen2XCrypto crypto) {
            this.crypto = crypto;
            return this;
        }

        public Builder setCode(Gen2XCode code) {
            this.code = code;
            return this;
        }

        public Builder setCr(Gen2XCr cr) {
            this.cr = cr;
            return this;
        }

        public Builder setCrProtection(Gen2XCrProtection crProtection) {
            this.crProtection = crProtection;
            return this;
        }

        public Builder setIdType(Gen2XIdType idType) {
            this.idType = idType;
            return this;
        }

        public Gen2XParam build() {
            return new Gen2XParam(this);
        }
    }
}
