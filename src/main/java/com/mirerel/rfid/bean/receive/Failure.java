package com.mirerel.rfid.bean.receive;

/**
 * Result of a command that failed: its command byte and the reader's or a local error code.
 */
public class Failure {
    private byte cmd;
    private int errorCode;

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "Failure{" +
                "cmd=" + cmd +
                ", errorCode=" + errorCode +
                '}';
    }
}
