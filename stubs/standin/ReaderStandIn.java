/*
 * Stand-in for an RFID reader that speaks 0x0A frames (ReaderImpl's readers): a device, so it is
 * not part of this project. It answers every command ReaderImpl sends, keeps the settings the set
 * commands change, holds three tags with EPC, TID, user memory and passwords, streams inventory
 * reports, sends heartbeats while the module's heartbeat setting is on, and wires each GPO to the
 * GPI of the same number, reporting a GPI event on each change its GPI setting asks for.
 *
 * Frame: 0x0A | LEN | CMD | STATE | DATA... | CHECK_HI | CHECK_LO (see DataPacket). A failed
 * command is answered with a non-zero state and a two-byte error code.
 *
 * Run on the far end of a serial port: java standin.ReaderStandIn PATH [SOFTWARE_VERSION]
 */
package standin;

import com.mirerel.rfid.communication.DataPacket;
import com.mirerel.rfid.util.ArrayUtils;
import com.mirerel.rfid.util.CheckUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderStandIn extends DeviceStandIn {

    public static final int ERROR_OVERRUN = 0x0003;
    public static final int ERROR_LOCKED = 0x0004;
    public static final int ERROR_PASSWORD = 0x0009;
    public static final int ERROR_NO_TAG = 0x000A;
    public static final int ERROR_PARAMETER = 0x000E;
    public static final int ERROR_UNKNOWN_COMMAND = 0x00FF;

    private static final int ANTENNAS = 8;
    private static final byte HEARTBEAT_SETTING = 0x1A;

    private final byte[] version;
    private final byte[][] antennas = new byte[ANTENNAS][];
    private final Map<Byte, byte[]> moduleSettings = new HashMap<>();
    private final List<Tag> tags = new ArrayList<>();
    private byte[] q, query, frequency, rfMode, rssiFilter, dynamicQ, gen2x, led;
    private byte tagConfig, selectMode;
    private final byte[] gpiSettings = new byte[8], gpos = new byte[8];
    private byte[] selection;
    private volatile byte streaming;
    private volatile byte[] streamConfig;

    public ReaderStandIn() {
        this("1.70.13");
    }

    /**
     * @param softwareVersion the software version getVersion reports, as "major.minor.patch".
     */
    public ReaderStandIn(String softwareVersion) {
        super((byte) 0x0A);
        String[] parts = softwareVersion.split("\\.");
        version = new byte[]{2, 1, 0, 1, 2, 0,
                (byte) Integer.parseInt(parts[0]), (byte) Integer.parseInt(parts[1]), (byte) Integer.parseInt(parts[2])};
        // Kill and access passwords: the first tag can be killed, the third needs its access password.
        tags.add(new Tag("E28011700000020A1B2C3D01", "E2801170200010A1B2C3D0E1", "1111222200000000"));
        tags.add(new Tag("E28011700000020A1B2C3D02", "E2801170200010A1B2C3D0E2", "0000000000000000"));
        tags.add(new Tag("E28011700000020A1B2C3D03", "E2801170200010A1B2C3D0E3", "8765432112345678"));
        reset();
        Thread heartbeat = new Thread(this::beat, "stand-in-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    public static void main(String[] args) {
        ReaderStandIn reader = args.length > 1 ? new ReaderStandIn(args[1]) : new ReaderStandIn();
        System.out.println("Reader stand-in serving " + args[0]);
        reader.serve(args[0]);
    }

    /**
     * The settings a reset restores; the tags keep their memory.
     */
    private void reset() {
        for (int i = 0; i < ANTENNAS; i++) {
            antennas[i] = new byte[]{0x0B, (byte) 0xB8, 0x00, (byte) 0xC8, 0x00, 0x00, (byte) (i == 0 ? 1 : 0)};
        }
        moduleSettings.clear();
        q = new byte[]{0, 5, 9, 0};
        query = new byte[]{0, 0, 2};
        frequency = new byte[]{1, 0, 0, 0, 1, 50, 0, 50};
        rfMode = new byte[]{0, 15};
        rssiFilter = new byte[]{0, (byte) 0xE4, (byte) 0xA8};
        dynamicQ = new byte[]{1, 16, 0, 0};
        gen2x = new byte[5];
        led = new byte[6];
        tagConfig = 0;
        selectMode = 0;
        selection = null;
        Arrays.fill(gpiSettings, (byte) 0);
        Arrays.fill(gpos, (byte) 0);
        streaming = 0;
    }

    @Override
    protected int frameLength(byte[] bytes, int index) {
        return index + 2 > bytes.length ? 0 : (bytes[index + 1] & 0xFF) + 2;
    }

    @Override
    protected void receive(byte[] frame) {
        if (frame.length >= 7 && CheckUtils.verifyChecksum(frame)) {
            DataPacket packet = new DataPacket(frame);
            handle(packet.getCmd(), packet.getCoreData());
        }
    }

    private void handle(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x00: // handshake
            case 0x0F: // reset
            case 0x14: // cw on
            case 0x15: // cw off
            case 0x42: // heartbeat from the host
            case 0x5B: // PRBS on
            case 0x5C: // PRBS off
                if (cmd == 0x0F) reset();
                ok(cmd);
                break;
            case 0x1E: // the host's answer to a type 1 heartbeat takes no reply
                break;
            case 0x02:
                ok(cmd, version);
                break;
            case 0x03:
                if (data[0] < 0 || data[0] >= ANTENNAS) {
                    fail(cmd, ERROR_PARAMETER);
                } else {
                    antennas[data[0]] = Arrays.copyOfRange(data, 1, 8);
                    ok(cmd);
                }
                break;
            case 0x04:
                if (data[0] < 0 || data[0] >= ANTENNAS) {
                    fail(cmd, ERROR_PARAMETER);
                } else {
                    ok(cmd, join(new byte[]{data[0]}, antennas[data[0]]));
                }
                break;
            case 0x05:
                moduleSettings.put(data[0], Arrays.copyOfRange(data, 1, 5));
                ok(cmd);
                break;
            case 0x06:
                ok(cmd, join(new byte[]{data[0]}, moduleSettings.getOrDefault(data[0], new byte[4])));
                break;
            case 0x07:
                q = data;
                ok(cmd);
                break;
            case 0x08:
                ok(cmd, q);
                break;
            case 0x09:
                query = data;
                ok(cmd);
                break;
            case 0x0A:
                ok(cmd, query);
                break;
            case 0x0B:
                tagConfig = data[0];
                ok(cmd);
                break;
            case 0x0C:
                ok(cmd, new byte[]{tagConfig});
                break;
            case 0x0E: // PCBA 20002, chip E710, id 01 02 00345
                ok(cmd, new byte[]{0x4E, 0x22, 0x07, 0x01, 0x02, 0x01, 0x59});
                break;
            case 0x10:
                frequency = data;
                ok(cmd);
                break;
            case 0x11:
                ok(cmd, frequency);
                break;
            case 0x12:
                rfMode = Arrays.copyOfRange(data, 1, 3);
                ok(cmd);
                break;
            case 0x13:
                ok(cmd, join(new byte[]{0x07}, rfMode));
                break;
            case 0x1C:
                rssiFilter = data;
                ok(cmd);
                break;
            case 0x1D:
                ok(cmd, rssiFilter);
                break;
            case 0x20: // real-time inventory
            case 0x23: // inlay read
            case 0x2C: // Gen2X inventory
                ok(cmd);
                startStream(cmd, data);
                break;
            case 0x21:
            case 0x24:
            case 0x2D:
                if (streaming == cmd - 1) streaming = 0;
                ok(cmd);
                break;
            case 0x53: // one custom inventory round on the given antenna
                ok(cmd);
                for (Tag tag : selected()) {
                    send(frame((byte) 0x55, 0, tagReport(tag, data[0], data[15] == 1, ArrayUtils.byteArrayToInt(data, 5, 4))));
                }
                break;
            case 0x54:
                ok(cmd);
                break;
            case 0x30:
                read(data);
                break;
            case 0x31:
                write(cmd, data, false);
                break;
            case 0x32:
                lock(data);
                break;
            case 0x33:
                kill(data);
                break;
            case 0x34:
                selection = data;
                ok(cmd);
                break;
            case 0x35:
                selectMode = data[0];
                ok(cmd);
                break;
            case 0x36:
            case 0x37:
                write(cmd, data, true);
                break;
            case 0x40:
                System.arraycopy(data, 0, gpiSettings, 0, 8);
                for (int i = 0; i < 8; i++) setGpo(i, data[8 + i]);
                ok(cmd);
                break;
            case 0x41:
                ok(cmd, join(gpos, gpos));
                break;
            case 0x44:
                led = data;
                ok(cmd);
                break;
            case 0x45:
                ok(cmd, new byte[]{data[0], gpos[data[0]], gpiSettings[data[0]]});
                break;
            case 0x46:
                setGpo(data[0], data[1]);
                ok(cmd);
                break;
            case 0x50:
                gen2x = data;
                ok(cmd);
                break;
            case 0x51:
                dynamicQ = data;
                ok(cmd);
                break;
            case 0x52:
                ok(cmd, dynamicQ);
                break;
            case 0x56: // return loss: good on an enabled antenna, poor on a disabled one
                if (data[0] < 0 || data[0] >= ANTENNAS) {
                    fail(cmd, ERROR_PARAMETER);
                } else {
                    boolean enabled = antennas[data[0]][6] == 1;
                    ok(cmd, new byte[]{data[0], 0, (byte) (enabled ? 120 : 250), 0, (byte) (enabled ? 200 : 30)});
                }
                break;
            case 0x5E:
                ok(cmd, join(new byte[]{0x01, 0x07, 0x00, 0x00}, "STAND-IN\u0003".getBytes()));
                break;
            case 0x5F:
                ok(cmd, gen2x);
                break;
            default:
                fail(cmd, ERROR_UNKNOWN_COMMAND);
                break;
        }
    }

    private void ok(byte cmd) {
        ok(cmd, new byte[1]);
    }

    private void ok(byte cmd, byte[] data) {
        send(frame(cmd, 0, data));
    }

    private void fail(byte cmd, int error) {
        send(frame(cmd, 1, new byte[]{(byte) (error >> 8), (byte) error}));
    }

    private static byte[] frame(byte cmd, int state, byte[] data) {
        byte[] frame = new DataPacket(cmd, data).getData();
        frame[3] = (byte) state;
        int check = CheckUtils.calculateChecksum(frame, 1, frame.length - 3);
        frame[frame.length - 2] = (byte) (check >> 8);
        frame[frame.length - 1] = (byte) check;
        return frame;
    }

    // ----------------------------------------------------------------------------- GPIO

    /**
     * GPO n drives GPI n; a change is reported when GPI n's setting asks for that edge (1 rising,
     * 2 falling, 3 both).
     */
    private void setGpo(int no, byte value) {
        byte old = gpos[no];
        gpos[no] = value;
        int edge = value > old ? 1 : value < old ? 2 : 0;
        if (edge != 0 && (gpiSettings[no] & edge) != 0) {
            send(frame((byte) 0x19, 0, new byte[]{(byte) edge, (byte) no}));
        }
    }

    // ----------------------------------------------------------------------------- heartbeat

    /**
     * While the heartbeat setting's option (its last byte) is non-zero, sends a heartbeat of that
     * type with a running count, every period given by its first two bytes in milliseconds.
     */
    private void beat() {
        int count = 0;
        while (true) {
            byte[] setting;
            synchronized (this) {
                setting = moduleSettings.getOrDefault(HEARTBEAT_SETTING, new byte[4]);
            }
            int period = ArrayUtils.byteArrayToInt(setting, 0, 2);
            if (setting[3] != 0) {
                send(frame((byte) 0x1E, 0, join(new byte[]{setting[3]}, ArrayUtils.intToByteArray(++count))));
            }
            try {
                Thread.sleep(period > 0 ? period : 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ----------------------------------------------------------------------------- inventory

    private void startStream(byte cmd, byte[] config) {
        streaming = cmd;
        streamConfig = config;
        repeat(() -> streaming == cmd, () -> {
            for (int ant = 0; ant < ANTENNAS; ant++) {
                if (antennas[ant][6] != 1) continue;
                for (Tag tag : selected()) {
                    send(cmd == 0x23 ? inlayReport(tag, ant, streamConfig)
                            : frame((byte) 0x22, 0, tagReport(tag, ant, (tagConfig & 1) != 0, 0)));
                }
            }
        });
    }

    /**
     * Timestamp, antenna, RSSI, EPC length and EPC, TID length and TID, then frequency and the
     * two phases.
     */
    private byte[] tagReport(Tag tag, int ant, boolean withTid, int freq) {
        byte[] tid = withTid ? tag.banks[2] : new byte[0];
        return join(head(tag, ant), new byte[]{(byte) tag.epc().length}, tag.epc(), new byte[]{(byte) tid.length}, tid, tail(tag, freq));
    }

    /**
     * Kind (the bank read), then as tagReport with the bank's words in place of the TID.
     */
    private byte[] inlayReport(Tag tag, int ant, byte[] config) {
        byte[] data = new byte[0];
        try {
            data = tag.read(config[4], ArrayUtils.byteArrayToInt(config, 5, 2), ArrayUtils.byteArrayToInt(config, 7, 2), password(config));
        } catch (Tag.AccessException e) {
            // the report goes out without data
        }
        return frame((byte) 0x25, 0, join(new byte[]{config[4]}, head(tag, ant), new byte[]{(byte) tag.epc().length},
                tag.epc(), new byte[]{(byte) data.length}, data, tail(tag, 0)));
    }

    private byte[] head(Tag tag, int ant) {
        int rssi = -5500 - 300 * tags.indexOf(tag);
        return join(ArrayUtils.intToByteArray(timestamp()), new byte[]{(byte) ant, (byte) (rssi >> 8), (byte) rssi});
    }

    private byte[] tail(Tag tag, int freq) {
        int phase = 100 * (tags.indexOf(tag) + 1);
        byte[] frequencyBytes = ArrayUtils.intToByteArray(freq != 0 ? freq : 915250);
        return join(frequencyBytes, new byte[]{(byte) (phase >> 8), (byte) phase, (byte) (phase >> 8), (byte) (phase + 10)});
    }

    // ----------------------------------------------------------------------------- tag access

    /**
     * The tags that inventories report and that access commands act on: all living tags, or with
     * select mode 3 those the select mask matches, with 2 those it does not.
     */
    private List<Tag> selected() {
        List<Tag> result = new ArrayList<>();
        for (Tag tag : tags) {
            if (!tag.killed && (selectMode != 2 && selectMode != 3 || selects(tag) == (selectMode == 3))) {
                result.add(tag);
            }
        }
        return result;
    }

    /**
     * The select payload: target, action, bank, byte address, byte length, mask, truncation.
     */
    private boolean selects(Tag tag) {
        return selection == null || tag.matches(selection[2], selection[3] & 0xFF, selection[4] & 0xFF, Arrays.copyOfRange(selection, 5, selection.length - 1));
    }

    private Tag target(byte cmd) {
        List<Tag> selected = selected();
        if (selected.isEmpty()) fail(cmd, ERROR_NO_TAG);
        return selected.isEmpty() ? null : selected.get(0);
    }

    private static int password(byte[] data) {
        return ArrayUtils.byteArrayToInt(data, 0, 4);
    }

    private int firstAntenna() {
        for (int i = 0; i < ANTENNAS; i++) if (antennas[i][6] == 1) return i;
        return 0;
    }

    /**
     * Password, bank, word address, word count; answers bank, tag count, length, data, antenna
     * and RSSI.
     */
    private void read(byte[] data) {
        Tag tag = target((byte) 0x30);
        if (tag == null) return;
        try {
            byte[] words = tag.read(data[4], ArrayUtils.byteArrayToInt(data, 5, 2), ArrayUtils.byteArrayToInt(data, 7, 2), password(data));
            byte[] head = head(tag, firstAntenna());
            ok((byte) 0x30, join(new byte[]{data[4], 0, 1, (byte) words.length}, words, Arrays.copyOfRange(head, 4, 7)));
        } catch (Tag.AccessException e) {
            fail((byte) 0x30, e.error);
        }
    }

    /**
     * Password, bank, word address, word count and data; 0x36 adds a write type (1 locks the bank
     * after writing). 0x36 and 0x37 answer the written data and the TID, 0x36 behind a leading
     * byte.
     */
    private void write(byte cmd, byte[] data, boolean report) {
        Tag tag = target(cmd);
        if (tag == null) return;
        int words = ArrayUtils.byteArrayToInt(data, 7, 2);
        byte[] value = Arrays.copyOfRange(data, 9, 9 + words * 2);
        try {
            tag.write(data[4], ArrayUtils.byteArrayToInt(data, 5, 2), value, password(data));
            if (cmd == 0x36 && data.length > 9 + words * 2 && data[9 + words * 2] == 1) {
                tag.lock(data[4], 0, Tag.LOCKED, password(data));
            }
        } catch (Tag.AccessException e) {
            fail(cmd, e.error);
            return;
        }
        if (!report) {
            ok(cmd);
            return;
        }
        byte[] written = join(head(tag, firstAntenna()), new byte[]{(byte) value.length}, value, new byte[]{(byte) tag.banks[2].length}, tag.banks[2]);
        ok(cmd, cmd == 0x36 ? join(new byte[1], written) : written);
    }

    /**
     * Password, bank, password type (for the reserved bank: 0 access, 1 kill), lock type.
     */
    private void lock(byte[] data) {
        Tag tag = target((byte) 0x32);
        if (tag == null) return;
        try {
            tag.lock(data[4], data[5], data[6], password(data));
            ok((byte) 0x32);
        } catch (Tag.AccessException e) {
            fail((byte) 0x32, e.error);
        }
    }

    /**
     * A tag dies when given its kill password; a tag whose kill password is zero cannot be killed.
     */
    private void kill(byte[] data) {
        Tag tag = target((byte) 0x33);
        if (tag == null) return;
        int killPassword = ArrayUtils.byteArrayToInt(tag.banks[0], 0, 4);
        if (killPassword == 0 || killPassword != password(data)) {
            fail((byte) 0x33, ERROR_PASSWORD);
        } else {
            tag.killed = true;
            ok((byte) 0x33);
        }
    }
}
