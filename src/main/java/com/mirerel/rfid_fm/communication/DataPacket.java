/*
 * Builds and wraps one protocol frame, which is a fixed 11-byte envelope around an optional
 * payload, with start byte 0x02, end byte 0x03 and a checksum in the byte before the end. The
 * building constructors lay out the frame and compute the checksum. The byte-array constructor
 * only checks the minimum length and keeps the array as given. The getters read fields at fixed
 * offsets from either kind.
 */
package com.mirerel.rfid_fm.communication;

import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.CheckUtils;

import java.security.InvalidParameterException;

public class DataPacket {
    /**
     * Whole frame. The getters and getData read this same array, and the byte-array constructor
     * stores the caller's array here, so later changes to that array show through.
     */
    private final byte[] rawBytes;

    public DataPacket(byte cmd) {
        // The single zero byte becomes the payload, so a command-only packet is 12 bytes long with
        // a length value of 5.
        this(cmd, new byte[1]);
    }

    public DataPacket(byte cmd, byte[] data) {
        this(cmd, (byte) 0, data, data.length);
    }

    public DataPacket(byte cmd, byte state, byte[] data) {
        this(cmd, state, data, data.length);
    }

    public DataPacket(byte cmd, byte state, byte[] data, int dataLen) {

        // Stays 0 when data is empty, giving an 11-byte frame with no payload; dataLen is checked
        // only when data has bytes.
        int btArrayLen = 0;

        if (!CheckUtils.isEmpty(data)) {
            if (dataLen > data.length) {
                throw new InvalidParameterException("Invalid length");
            }
            btArrayLen = dataLen;
        }

        // 向阅读器发送命令(加上校验位)
        byte[] sendBytes = new byte[11 + btArrayLen];// BT 加了一位结束符
        // Indexes 1 and 7 stay zero. Indexes 3 and 4 take elements 3 and 2 of intToByteArray(4 +
        // payload length), index 6 is the command, index 8 is the state, and the payload starts at
        // index 9.
        sendBytes[0] = (byte) 0x02;
        sendBytes[2] = (byte) 0x01;
        byte[] bytes = ArrayUtils.intToByteArray(4 + btArrayLen);
        sendBytes[3] = bytes[3];
        sendBytes[4] = bytes[2];
        sendBytes[5] = (byte) 0x05;
        sendBytes[6] = cmd;
        sendBytes[8] = state;
        if (btArrayLen > 0) {
            System.arraycopy(data, 0, sendBytes, 9, btArrayLen);
        }

        // 数据校验和 = [LEN, COM1, 参数列表(以0x02和0x03开始的数据除外)]
        byte checkSum = CheckUtils.calculateBCC(sendBytes, 1, sendBytes.length - 3);
        sendBytes[sendBytes.length - 2] = checkSum;
        sendBytes[sendBytes.length - 1] = (byte) 0x03;

        this.rawBytes = sendBytes;
    }

    public DataPacket(byte[] data) throws InvalidParameterException {
        final int minProtocolDataLen = 11;
        if (data == null || data.length < minProtocolDataLen) {
            throw new InvalidParameterException("Incorrect byte array length");
        }
        this.rawBytes = data;
    }

    public byte getHead() {
        return rawBytes[0];
    }

    public int getLen() {
        return ArrayUtils.byteArrayToInt(rawBytes, 3, 2, false);
    }

    public byte getState() {
        return rawBytes[8];
    }

    public byte getCmd() {
        return rawBytes[6];
    }

    public int getCoreDataLen() {
        // Counts the bytes between the 9 header bytes and the checksum/end pair. For an 11-byte
        // frame this is 0, and getCoreData returns an empty array.
        return rawBytes.length - 11;
    }

    public byte[] getCoreData() {
        byte[] data = new byte[getCoreDataLen()];
        System.arraycopy(rawBytes, 9, data, 0, data.length);
        return data;
    }

    public byte getCheckSum() {
        return rawBytes[rawBytes.length - 2];
    }

    public byte[] getData() {
        return rawBytes;
    }

    @Override
    public String toString() {
        return "DataPacket-[" + ArrayUtils.bytesToHexString(rawBytes, 0, rawBytes.length) + ']';
    }
}
