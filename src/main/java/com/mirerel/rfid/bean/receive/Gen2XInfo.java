/*
 * Carries five Gen2X settings of a reply as enum values, extending Success so that the reply's
 * command byte comes with them. Each field stays null until its setter runs, and the setters also
 * accept null, so code reading this object must allow for it. toString then prints "null" in that
 * field's place.
 */
package com.mirerel.rfid.bean.receive;

import com.mirerel.rfid.bean.config.Gen2XCode;
import com.mirerel.rfid.bean.config.Gen2XCr;
import com.mirerel.rfid.bean.config.Gen2XCrProtection;
import com.mirerel.rfid.bean.config.Gen2XCrypto;
import com.mirerel.rfid.bean.config.Gen2XIdType;

/**
 * Gen2X parameters.
 */
public class Gen2XInfo extends Success {
    /**
     * The five fields are independent: setting one never changes another, and no setter checks its
     * value against the rest.
     */
    private Gen2XCrypto crypto;
    private Gen2XCode code;
    private Gen2XCr cr;
    private Gen2XCrProtection crProtection;
    private Gen2XIdType idType;

    public Gen2XCrypto getCrypto() {
        return crypto;
    }

    public void setCrypto(Gen2XCrypto crypto) {
        this.crypto = crypto;
    }

    public Gen2XCode getCode() {
        return code;
    }

    public void setCode(Gen2XCode code) {
        this.code = code;
    }

    public Gen2XCr getCr() {
        return cr;
    }

    public void setCr(Gen2XCr cr) {
        this.cr = cr;
    }

    public Gen2XCrProtection getCrProtection() {
        return crProtection;
    }

    public void setCrProtection(Gen2XCrProtection crProtection) {
        this.crProtection = crProtection;
    }

    public Gen2XIdType getIdType() {
        return idType;
    }

    public void setIdType(Gen2XIdType idType) {
        this.idType = idType;
    }

    @Override
    public String toString() {
        return "Gen2XInfo{" +
                "crypto=" + crypto +
                ", code=" + code +
                ", cr=" + cr +
                ", crProtection=" + crProtection +
                ", idType=" + idType +
                '}';
    }
}
