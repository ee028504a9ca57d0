/*
 * One-byte command codes for the reader protocol, kept as constants rather than an enum so they
 * can be written straight into frames.
 */
package com.mirerel.rfid_fm.bean.config;

public class FMCmd {
    public static final byte DISCONNECT = (byte) 0x01;
    public static final byte GET_VERSION = (byte) 0x02;
    public static final byte SET_ANT_CONFIG = (byte) 0x57;
    public static final byte CONNECT = (byte) 0x58;

    public static final byte GET_ANT_CONFIG = (byte) 0x58;
    public static final byte SET_QUERY = (byte) 0x09;
    public static final byte GET_QUERY = (byte) 0x0A;

    public static final byte SET_FREQUENCY = (byte) 0x5B;
    public static final byte GET_FREQUENCY = (byte) 0x5C;

    public static final byte START_INVENTORY = (byte) 0x12;
    /**
     * STOP_INVENTORY and INVENTORY reuse START_INVENTORY's value, so all three carry the command
     * byte 0x12.
     */
    public static final byte STOP_INVENTORY = START_INVENTORY;
    public static final byte INVENTORY = START_INVENTORY;

    public static final byte READ_TAG = (byte) 0x13;
    /**
     * @see com.mirerel.rfid.bean.send.WriteConfig
     */
    public static final byte WRITE_TAG = (byte) 0x14;
    public static final byte LOCK_TAG = (byte) 0x16;
    public static final byte KILL_TAG = (byte) 0x17;
    public static final byte SELECT_TAG = (byte) 0x56;
}
