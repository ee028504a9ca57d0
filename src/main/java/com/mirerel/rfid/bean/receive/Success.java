package com.mirerel.rfid.bean.receive;

/**
 * Result of a command that succeeded; cmd is the command byte of its reply. The other results extend it.
 */
public class Success {
    private byte cmd;

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    @Override
    public String toString() {
        return "Success{" +
                "cmd=" + cmd +
                '}';
    }
}
