/*
 * Byte array helpers shared by both reader packages: integers to and from bytes in either byte
 * order, hex strings to and from bytes, and joining or reversing arrays.
 */
package com.mirerel.rfid.util;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Reads len bytes from off as an unsigned big-endian number; {0x01, 0x02} gives 258.
     */
    public static int byteArrayToInt(byte[] bytes, int off, int len) {
        return byteArrayToInt(bytes, off, len, true);
    }

    /**
     * As above; with bigEndian false the first byte is the lowest, so {0x01, 0x02} gives 513.
     */
    public static int byteArrayToInt(byte[] bytes, int off, int len, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            int b = bytes[bigEndian ? off + i : off + len - 1 - i] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Reads two bytes from off as a signed big-endian value; {0xE6, 0x70} gives -6544.
     */
    public static int bytes2SignInt(byte[] bytes, int off) {
        return (short) byteArrayToInt(bytes, off, 2);
    }

    /**
     * Upper-case hex of len bytes from off, with no separators; {0x30, 0x0A} gives "300A".
     */
    public static String bytesToHexString(byte[] bytes, int off, int len) {
        StringBuilder builder = new StringBuilder(len * 2);
        for (int i = off; i < off + len; i++) {
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Two hex digits per byte, in either case; an odd trailing digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Four bytes, highest first; 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Four bytes, lowest first; 0x01020304 gives {4, 3, 2, 1}.
     */
    public static byte[] intToByteArrayRe(int value) {
        return reverseArray(intToByteArray(value));
    }

    /**
     * A new array with the bytes in reverse order; the argument is left as it was.
     */
    public static byte[] reverseArray(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }

    /**
     * A new array holding first followed by second.
     */
    public static byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
