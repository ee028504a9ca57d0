/*
 * Immutable pair of a command byte and an integer status, both fixed when constructed.
 */
package com.mirerel.rfid.bean.config;

public class CmdStatus {
    private final byte cmd;
    private final int status;

    public CmdStatus(byte cmd, int status) {
        this.cmd = cmd;
        this.status = status;
    }

    public byte getCmd() {
        return cmd;
    }

    public int getStatus() {
        return status;
    }
}
