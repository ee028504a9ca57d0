/*
 * Frame checks: the 16-bit checksum of the 0x0A frame, and the XOR check byte (BCC) of the 0x02
 * frame.
 */
package com.mirerel.rfid.util;

public class CheckUtils {

    private CheckUtils() {
    }

    /**
     * The 0x0A frame's check: the sum of len bytes from off, kept to 16 bits.
     */
    public static int calculateChecksum(byte[] bytes, int off, int len) {
        int sum = 0;
        for (int i = off; i < off + len; i++) {
            sum += bytes[i] & 0xFF;
        }
        return sum & 0xFFFF;
    }

    /**
     * True when the last two bytes of a 0x0A frame, high byte first, hold the checksum of the
     * bytes from LEN up to them.
     */
    public static boolean verifyChecksum(byte[] frame) {
        int check = ArrayUtils.byteArrayToInt(frame, frame.length - 2, 2);
        return calculateChecksum(frame, 1, frame.length - 3) == check;
    }

    /**
     * XOR of len bytes from off.
     */
    public static byte calculateBCC(byte[] bytes, int off, int len) {
        byte bcc = 0;
        for (int i = off; i < off + len; i++) {
            bcc ^= bytes[i];
        }
        return bcc;
    }

    /**
     * True when the byte before a 0x02 frame's end byte is the XOR of the bytes between the start
     * byte and it.
     */
    public static boolean verifyBCC(byte[] frame) {
        return calculateBCC(frame, 1, frame.length - 3) == frame[frame.length - 2];
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }
}
