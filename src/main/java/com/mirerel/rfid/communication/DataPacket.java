/*
 * One 0x0A frame: 0x0A | LEN | CMD | STATE | DATA... | CHECK_HI | CHECK_LO. LEN counts the bytes
 * after it, so the frame is LEN + 2 bytes long. STATE is 0 in requests; in replies 0 means
 * success and anything else failure, with the error code in the first two DATA bytes. A command
 * without payload carries one zero byte, so the shortest frame has 7 bytes. The check is the
 * 16-bit sum of the bytes from LEN to the end of DATA.
 */
package com.mirerel.rfid.communication;

import com.mirerel.rfid.util.CheckUtils;

import java.security.InvalidParameterException;

public class DataPacket {

    private final byte[] rawBytes;

    public DataPacket(byte cmd) {
        this(cmd, new byte[1]);
    }

    public DataPacket(byte cmd, byte[] data) {
        rawBytes = new byte[data.length + 6];
        rawBytes[0] = (byte) 0x0A;
        rawBytes[1] = (byte) (data.length + 4);
        rawBytes[2] = cmd;
        System.arraycopy(data, 0, rawBytes, 4, data.length);
        int check = CheckUtils.calculateChecksum(rawBytes, 1, rawBytes.length - 3);
        rawBytes[rawBytes.length - 2] = (byte) (check >> 8);
        rawBytes[rawBytes.length - 1] = (byte) check;
    }

    /**
     * Wraps a received frame as it is.
     */
    public DataPacket(byte[] frame) {
        if (frame == null || frame.length < 6) {
            throw new InvalidParameterException("Incorrect byte array length");
        }
        rawBytes = frame;
    }

    public byte getCmd() {
        return rawBytes[2];
    }

    public byte getState() {
        return rawBytes[3];
    }

    public int getCoreDataLen() {
        return rawBytes.length - 6;
    }

    public byte[] getCoreData() {
        byte[] data = new byte[getCoreDataLen()];
        System.arraycopy(rawBytes, 4, data, 0, data.length);
        return data;
    }

    public byte[] getData() {
        return rawBytes;
    }
}
