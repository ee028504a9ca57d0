/*
 * Stand-in for an RFID reader that speaks 0x02 frames (FMReaderImpl's readers): a device, so it is
 * not part of this project. It keeps its antenna parameters as TLV items, its region and frequency
 * and a selection, holds three tags (see Tag), streams inventory reports, and reads, writes, locks
 * and kills the selected tag.
 *
 * Frame: 0x02 | 0x00 | 0x01 | LEN (2, low first) | 0x05 | CMD | 0x00 | STATE | DATA... | BCC | 0x03
 * (see rfid_fm's DataPacket). Tag commands answer in packets whose first data byte's high nibble
 * is the packet type: 1 started, 2 a result, 3 done.
 *
 * Run on the far end of a serial port: java standin.FMReaderStandIn PATH
 */
package standin;

import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.CheckUtils;
import com.mirerel.rfid_fm.bean.parameter.AntChannel;
import com.mirerel.rfid_fm.bean.parameter.AntPower;
import com.mirerel.rfid_fm.bean.parameter.Power;
import com.mirerel.rfid_fm.bean.parameter.QueryCount;
import com.mirerel.rfid_fm.bean.parameter.QueryTime;
import com.mirerel.rfid_fm.bean.parameter.Session;
import com.mirerel.rfid_fm.bean.parameter.Target;
import com.mirerel.rfid_fm.bean.parameter.TLVParameter;
import com.mirerel.rfid_fm.communication.DataPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FMReaderStandIn extends DeviceStandIn {

    private static final int ANTENNAS = 4;
    private static final byte ANT_CHANNEL = 0x31;
    /** Lock areas in the order of the lock command's two-bit fields: user, TID, EPC, access, kill. */
    private static final int[] LOCK_AREAS = {4, 3, 2, 0, 1};
    /** The lock command's action codes as Tag lock types: open, permanently open, locked, permanently locked. */
    private static final int[] LOCK_TYPES = {Tag.OPEN, Tag.PERMA_OPEN, Tag.LOCKED, Tag.PERMA_LOCKED};

    private final Map<Byte, byte[]> parameters = new LinkedHashMap<>();
    private final List<Tag> tags = new ArrayList<>();
    /** Region (one below Region's value), frequency type, frequency (4 bytes, low first). */
    private byte[] frequency = {2, 1, 0, 0, 0, 0};
    private byte[] selection;
    private volatile boolean inventory;

    public FMReaderStandIn() {
        super((byte) 0x02);
        // The first tag is the one rfid_fm.Main selects; its kill password is zero, so it cannot
        // be killed. The second can be killed with 11112222.
        tags.add(new Tag("12346F120000000228CB438D12345678", "E2801170200010A1B2C3D0F1", "0000000000000000"));
        tags.add(new Tag("E28011700000020A1B2C3DF2", "E2801170200010A1B2C3D0F2", "1111222200000000"));
        tags.add(new Tag("E28011700000020A1B2C3DF3", "E2801170200010A1B2C3D0F3", "0000000000000000"));
        AntChannel channel = new AntChannel();
        channel.setAntChannel(1);
        AntPower power = new AntPower();
        QueryTime time = new QueryTime();
        QueryCount count = new QueryCount();
        for (int i = 0; i < ANTENNAS; i++) {
            power.addToPowerList(new Power(300));
            time.addToQueryTimeList(200);
            count.addToQueryCountList(1);
        }
        Session session = new Session();
        session.setSession(0);
        for (TLVParameter parameter : new TLVParameter[]{session, new Target(), channel, power, time, count}) {
            byte[] item = parameter.encodeByte();
            parameters.put(item[0], item);
        }
    }

    public static void main(String[] args) {
        System.out.println("FM reader stand-in serving " + args[0]);
        new FMReaderStandIn().serve(args[0]);
    }

    @Override
    protected int frameLength(byte[] bytes, int index) {
        return index + 11 > bytes.length ? 0 : ArrayUtils.byteArrayToInt(bytes, index + 3, 2, false) + 7;
    }

    @Override
    protected void receive(byte[] frame) {
        if (CheckUtils.verifyBCC(frame)) {
            DataPacket packet = new DataPacket(frame);
            handle(packet.getCmd(), packet.getState(), packet.getCoreData());
        }
    }

    private void handle(byte cmd, byte state, byte[] data) {
        switch (cmd) {
            case 0x58: // every antenna parameter held
                byte[] items = new byte[0];
                for (byte[] item : parameters.values()) items = ArrayUtils.mergeBytes(items, item);
                reply(cmd, 0, items);
                break;
            case 0x57: // TLV items replace those with the same tag
                for (int i = 0; i + 1 < data.length; i += (data[i + 1] & 0xFF) + 2) {
                    parameters.put(data[i], Arrays.copyOfRange(data, i, i + (data[i + 1] & 0xFF) + 2));
                }
                reply(cmd, 0, new byte[1]);
                break;
            case 0x5B:
                frequency = data;
                reply(cmd, 0, new byte[1]);
                break;
            case 0x5C:
                reply(cmd, 0, frequency);
                break;
            case 0x12:
                if (state == 0x02) {
                    inventory = false;
                    reply(cmd, 0, new byte[]{0x30});
                } else {
                    reply(cmd, 0, new byte[]{0x10});
                    startInventory();
                }
                break;
            case 0x13:
            case 0x14:
            case 0x16:
            case 0x17:
                access(cmd, data);
                break;
            case 0x56: // state 1 (select mode) clears the selection, state 0 sets it
                selection = state == 0x01 ? null : data;
                reply(cmd, 0, new byte[1]);
                break;
            default:
                reply(cmd, 1, new byte[]{(byte) ReaderStandIn.ERROR_UNKNOWN_COMMAND});
                break;
        }
    }

    private void reply(byte cmd, int state, byte[] data) {
        send(new DataPacket(cmd, (byte) state, data).getData());
    }

    private List<Integer> enabledAntennas() {
        byte[] channel = parameters.get(ANT_CHANNEL);
        int mask = ArrayUtils.byteArrayToInt(channel, 2, 2, false);
        List<Integer> enabled = new ArrayList<>();
        for (int i = 0; i < ANTENNAS; i++) if ((mask & 1 << i) != 0) enabled.add(i + 1);
        return enabled;
    }

    private void startInventory() {
        inventory = true;
        repeat(() -> inventory, () -> {
            for (int ant : enabledAntennas()) {
                for (Tag tag : selected()) {
                    reply((byte) 0x12, 0, join(header(tag), new byte[]{0, (byte) ant}, ArrayUtils.intToByteArrayRe(timestamp())));
                }
            }
        });
    }

    /**
     * Type 2, two zero bytes, PC, EPC, CRC, then two RSSI bytes, RSSI, phase and mode (two bytes
     * each, low first).
     */
    private byte[] header(Tag tag) {
        int level = 75 - 3 * tags.indexOf(tag);
        int phase = 100 * (tags.indexOf(tag) + 1);
        return join(new byte[]{0x20, 0, 0}, Arrays.copyOfRange(tag.banks[1], 2, 4), tag.epc(), Arrays.copyOfRange(tag.banks[1], 0, 2),
                new byte[]{(byte) level, (byte) level, (byte) level, 0, (byte) phase, (byte) (phase >> 8), 0, 0});
    }

    /**
     * The living tags, or with a selection those whose memory matches it: bank, bit address and
     * bit length (four bytes each, low first), mask.
     */
    private List<Tag> selected() {
        List<Tag> result = new ArrayList<>();
        for (Tag tag : tags) {
            if (!tag.killed && (selection == null || tag.matches(selection[0], ArrayUtils.byteArrayToInt(selection, 1, 4, false) / 8,
                    ArrayUtils.byteArrayToInt(selection, 5, 4, false) / 8, Arrays.copyOfRange(selection, 9, selection.length)))) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * Read, write, lock and kill act on the first selected tag: a type 2 packet with the result,
     * or with the error as state, then a type 3 packet. With no tag, the type 3 packet alone.
     * Read, write and lock carry antenna, password (low byte first), then: bank, word address
     * and count (two bytes each, low first) and for write the data; for lock the areas' masks
     * and actions (two bits each, low first). Kill carries a zero byte and the kill password.
     */
    private void access(byte cmd, byte[] data) {
        List<Tag> selected = selected();
        if (!selected.isEmpty()) {
            Tag tag = selected.get(0);
            int password = ArrayUtils.byteArrayToInt(data, 1, 4, false);
            try {
                byte[] result = new byte[]{0x20};
                if (cmd == 0x13) {
                    byte[] words = tag.read(data[5], ArrayUtils.byteArrayToInt(data, 6, 2, false), ArrayUtils.byteArrayToInt(data, 8, 2, false), password);
                    result = join(header(tag), new byte[]{0, (byte) (enabledAntennas().isEmpty() ? 1 : enabledAntennas().get(0)), 0, 0}, words);
                } else if (cmd == 0x14) {
                    tag.write(data[5], ArrayUtils.byteArrayToInt(data, 6, 2, false), Arrays.copyOfRange(data, 10, data.length), password);
                } else if (cmd == 0x16) {
                    int mask = ArrayUtils.byteArrayToInt(data, 6, 2, false), action = ArrayUtils.byteArrayToInt(data, 8, 2, false);
                    for (int area = 0; area < LOCK_AREAS.length; area++) {
                        if ((mask >> area * 2 & 3) == 3) tag.lockArea(LOCK_AREAS[area], LOCK_TYPES[action >> area * 2 & 3], password);
                    }
                } else {
                    int killPassword = ArrayUtils.byteArrayToInt(tag.banks[0], 0, 4);
                    if (killPassword == 0 || killPassword != password) throw new Tag.AccessException(ReaderStandIn.ERROR_PASSWORD);
                    tag.killed = true;
                }
                reply(cmd, 0, result);
            } catch (Tag.AccessException e) {
                reply(cmd, e.error, new byte[]{(byte) (0x20 | e.error & 0x0F)});
            }
        }
        reply(cmd, 0, new byte[]{0x30});
    }
}
