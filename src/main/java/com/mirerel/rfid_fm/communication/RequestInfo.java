/*
 * A command waiting to be sent. Every command expects a reply, so a timeout reports a failure.
 */
package com.mirerel.rfid_fm.communication;

public class RequestInfo {

    private final DataPacket dataPacket;

    public RequestInfo(DataPacket dataPacket) {
        this.dataPacket = dataPacket;
    }

    public DataPacket getDataPacket() {
        return dataPacket;
    }

    public boolean isHasResponse() {
        return true;
    }
}
