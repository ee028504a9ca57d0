/*
 * A tag held by a reader stand-in (see ReaderStandIn), with its memory, passwords and lock states.
 */
package standin;

import com.mirerel.rfid.util.ArrayUtils;

import java.util.Arrays;

/**
 * Banks: 0 reserved (kill and access passwords), 1 EPC (CRC, PC, EPC), 2 TID, 3 user. Lock
 * states, indexed 0 access password, 1 kill password, 2 EPC, 3 TID, 4 user; the TID is
 * permanently locked, as on real tags.
 */
class Tag {

    static final int OPEN = 0, LOCKED = 1, PERMA_OPEN = 2, PERMA_LOCKED = 3;

    final byte[][] banks = new byte[4][];
    final int[] locks = {OPEN, OPEN, OPEN, PERMA_LOCKED, OPEN};
    boolean killed;

    Tag(String epc, String tid, String passwords) {
        banks[0] = ArrayUtils.hexStringToBytes(passwords);
        banks[1] = ArrayUtils.hexStringToBytes(String.format("0000%04X", epc.length() / 4 << 11) + epc);
        banks[2] = ArrayUtils.hexStringToBytes(tid);
        banks[3] = new byte[32];
    }

    byte[] epc() {
        int words = (banks[1][2] & 0xFF) >> 3;
        return Arrays.copyOfRange(banks[1], 4, 4 + words * 2);
    }

    int accessPassword() {
        return ArrayUtils.byteArrayToInt(banks[0], 4, 4);
    }

    /**
     * A wrong non-zero password fails; a zero one only leaves locked banks closed.
     */
    boolean secured(int password) throws AccessException {
        if (password != 0 && password != accessPassword()) throw new AccessException(ReaderStandIn.ERROR_PASSWORD);
        return password == accessPassword();
    }

    static int lockIndex(int bank, int word) {
        return bank == 0 ? (word < 2 ? 1 : 0) : bank + 1;
    }

    byte[] read(int bank, int word, int count, int password) throws AccessException {
        boolean secured = secured(password);
        if (bank < 0 || bank > 3 || (word + count) * 2 > banks[bank].length) throw new AccessException(ReaderStandIn.ERROR_OVERRUN);
        if (bank == 0 && !secured && (locks[lockIndex(0, word)] & 1) != 0) throw new AccessException(ReaderStandIn.ERROR_LOCKED);
        return Arrays.copyOfRange(banks[bank], word * 2, (word + count) * 2);
    }

    void write(int bank, int word, byte[] value, int password) throws AccessException {
        boolean secured = secured(password);
        if (bank < 0 || bank > 3 || word * 2 + value.length > banks[bank].length) throw new AccessException(ReaderStandIn.ERROR_OVERRUN);
        int lock = locks[lockIndex(bank, word)];
        if (lock == PERMA_LOCKED || lock == LOCKED && !secured) throw new AccessException(ReaderStandIn.ERROR_LOCKED);
        System.arraycopy(value, 0, banks[bank], word * 2, value.length);
    }

    /**
     * Lock type 0xFF (-1) locks every area that is not permanently set.
     */
    void lock(int bank, int passwordType, int lockType, int password) throws AccessException {
        if (bank < 0 || bank > 3) throw new AccessException(ReaderStandIn.ERROR_PARAMETER);
        lockArea(bank == 0 ? (passwordType == 1 ? 1 : 0) : bank + 1, lockType, password);
    }

    void lockArea(int index, int lockType, int password) throws AccessException {
        if (!secured(password)) throw new AccessException(ReaderStandIn.ERROR_PASSWORD);
        if (lockType < -1 || lockType > 3) throw new AccessException(ReaderStandIn.ERROR_PARAMETER);
        if (lockType != -1 && locks[index] >= PERMA_OPEN) throw new AccessException(ReaderStandIn.ERROR_LOCKED);
        for (int i = 0; i < locks.length; i++) {
            if (i == index && lockType != -1) locks[i] = lockType;
            if (lockType == -1 && locks[i] < PERMA_OPEN) locks[i] = LOCKED;
        }
    }

    /**
     * True when length bytes of the bank from the byte address equal the mask's first bytes.
     */
    boolean matches(int bank, int address, int length, byte[] mask) {
        if (bank < 0 || bank > 3 || address + length > banks[bank].length || length > mask.length) return false;
        return Arrays.equals(Arrays.copyOfRange(banks[bank], address, address + length), Arrays.copyOf(mask, length));
    }

    static class AccessException extends Exception {
        final int error;

        AccessException(int error) {
            this.error = error;
        }
    }
}
