/*
 * Carries a one-byte session number as a TLV parameter, tagged SESSION when built empty.
 * decodeByteSpecific takes the first value byte, and encodeByteSpecific always writes length 1.
 */
package com.mirerel.rfid_fm.bean.parameter;

import com.mirerel.rfid_fm.bean.config.AntParamType;

public class Session extends TLVParameter {

    /**
     * Defaults to 2 on a fresh instance.
     */
    protected int session = 2;

    public Session() {
        TAG = AntParamType.SESSION.getValue();
    }

    public Session(byte[] session) {
        decodeByte(session);
    }

    @Override
    protected void decodeByteSpecific(byte[] value) {
        if (VALUE.length < 1) throw new IllegalArgumentException("incorrect type");
        session = VALUE[0];
    }

    @Override
    protected void encodeByteSpecific() {
        LENGTH = 1;
        // Only the low eight bits survive the cast.
        VALUE = new byte[]{(byte) session};
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }
}
