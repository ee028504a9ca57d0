/*
 * Implements the Reader interface as one shared instance that turns each call into a command
 * packet. processCmd registers the caller's success and failure callbacks under a command byte
 * with ResultProcess, then queues the request, so nearly every public method is asynchronous and
 * reports only through those callbacks. Several callbacks also cache device state in fields:
 * version, antenna settings, tag config flag, region, chip type and power ceiling. The weak, multi
 * and few tag inventory modes depend on these caches. process fills any missing ones with blocking
 * request-and-wait steps, then starts LoopRunnable on its own executor, which keeps issuing custom
 * inventory commands per enabled antenna until a stop method, disconnect or a failure clears the
 * loop flag.
 */
package com.mirerel.rfid.process;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.ChipType;
import com.mirerel.rfid.bean.config.Cmd;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.Error;
import com.mirerel.rfid.bean.config.GPI;
import com.mirerel.rfid.bean.config.GPO;
import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;
import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.DynamicQ;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Frequency;
import com.mirerel.rfid.bean.receive.Gen2XInfo;
import com.mirerel.rfid.bean.receive.GpiInfo;
import com.mirerel.rfid.bean.receive.GpioInfo;
import com.mirerel.rfid.bean.receive.Hardware;
import com.mirerel.rfid.bean.receive.ModuleInfo;
import com.mirerel.rfid.bean.receive.ProductInfo;
import com.mirerel.rfid.bean.receive.QValue;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.RFModeInfo;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.receive.ReturnLoss;
import com.mirerel.rfid.bean.receive.RssiFilter;
import com.mirerel.rfid.bean.receive.Success;
import com.mirerel.rfid.bean.receive.TagSet;
import com.mirerel.rfid.bean.receive.Version;
import com.mirerel.rfid.bean.receive.WrittenTag;
import com.mirerel.rfid.bean.send.AntConfig;
import com.mirerel.rfid.bean.send.CustomInventoryConfig;
import com.mirerel.rfid.bean.send.DynamicQConfig;
import com.mirerel.rfid.bean.send.FrequencyConfig;
import com.mirerel.rfid.bean.send.Gen2XConfig;
import com.mirerel.rfid.bean.send.Gen2XParam;
import com.mirerel.rfid.bean.send.InventoryConfig;
import com.mirerel.rfid.bean.send.LedConfig;
import com.mirerel.rfid.bean.send.LockConfig;
import com.mirerel.rfid.bean.send.ModuleConfig;
import com.mirerel.rfid.bean.send.QConfig;
import com.mirerel.rfid.bean.send.QueryConfig;
import com.mirerel.rfid.bean.send.ReadConfig;
import com.mirerel.rfid.bean.send.ReturnLossConfig;
import com.mirerel.rfid.bean.send.SelectConfig;
import com.mirerel.rfid.bean.send.WriteAdvanceConfig;
import com.mirerel.rfid.bean.send.WriteConfig;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid.communication.DataPacket;
import com.mirerel.rfid.communication.GpiStatusHandle;
import com.mirerel.rfid.communication.HeartbeatHandle;
import com.mirerel.rfid.communication.InventoryHandle;
import com.mirerel.rfid.communication.RequestInfo;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fields here are written in callbacks and in process, and read by LoopRunnable on the executor
 * thread; only mFastId, mRegion and loop are atomic.
 */
public class ReaderImpl implements Reader {

    private static final String TAG = "UHFSDK";
    /**
     * Set once by create and returned to every later caller.
     */
    private static ReaderImpl instance;
    private final ResultProcess mResultProcess;
    /**
     * -1 means the tag config has not been read or set yet; 0 or 1 mirrors the last fast ID flag
     * sent or reported. process queries the device only while it is still -1, and LoopRunnable
     * passes a value of 1 on as fast ID enabled.
     */
    private final AtomicInteger mFastId = new AtomicInteger(-1);
    /**
     * -1 until a frequency set or get succeeds; afterwards holds the region value, which process
     * maps to a table: 2 picks aryFreqETSI, 3 picks aryFreqCHN, anything else aryFreqFCC.
     */
    private final AtomicInteger mRegion = new AtomicInteger(-1);
    /**
     * Lock and condition form the handshake between waite, which blocks the thread running
     * process, and unlock, which the prerequisite callbacks call when a reply or failure arrives.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    /**
     * Set by unlock and cleared by waite, under the lock, so a reply that comes before the wait
     * begins is not lost.
     */
    private boolean signalled;
    /**
     * True while LoopRunnable should keep issuing rounds; cleared by the stop methods, disconnect,
     * or any failed custom inventory command inside the loop.
     */
    private final AtomicBoolean loop = new AtomicBoolean(false);
    /**
     * Non-null only between a successful process run and the next stop or disconnect; a fresh pool
     * is created on every start.
     */
    private ScheduledExecutorService inventoryService;
    /**
     * Lowest software version for which process runs the looped inventory; compared part by part
     * with compareVersion.
     */
    private String firmwareVersion = "1.70.13";
    /**
     * power is the inventory power from the last start*TagInventory call and is used for every
     * antenna in the loop. maxPower stays 0 until getHardwareInfo succeeds, which process takes as
     * the sign that hardware info is still needed.
     */
    private int power = 0, maxPower = 0;
    /**
     * Cached by getVersion; while null, the start*TagInventory methods fetch it before calling
     * process.
     */
    private Version version;
    /**
     * Updated from hardware info; LoopRunnable picks RFMode.MODE_5 for TYPE_E310 and MODE_15
     * otherwise.
     */
    private ChipType chipType = ChipType.TYPE_E710;
    /**
     * 0 means unknown; process sets it to 64 or 8 from the module info option and then checks
     * antenna ids 0 to antCount-1.
     */
    private int antCount = 0;
    /**
     * init and max are the Q start and ceiling values chosen by process from mode and population
     * and read by LoopRunnable for every command.
     */
    private int init;
    private int max;
    /**
     * aryFreq points at one of the three region tables, chosen in process; each loop command takes
     * a random entry from it.
     */
    private int[] aryFreq, aryFreqFCC = {915750, 915250, 903250, 926750, 926250, 904250, 927250, 920250, 919250, 909250, 918750, 917750, 905250, 904750, 925250, 921750, 914750, 906750, 913750, 922250, 911250, 911750, 903750, 908750, 905750, 912250, 906250, 917250, 914250, 907250, 918250, 916250, 910250, 910750, 907750, 924750, 909750, 919750, 916750, 913250, 923750, 908250, 925750, 912750, 924250, 921250, 920750, 922750, 902750, 923250}, aryFreqETSI = {865700, 866300, 866900, 867500}, aryFreqCHN = {921375, 922625, 920875, 923625, 921125, 920125, 920625, 923125, 921625, 922125, 923875, 921875, 922875, 924125, 923375, 922375, 924375};
    /**
     * Enabled antennas in id order, rebuilt by process before each start and iterated by
     * LoopRunnable.
     */
    private LinkedList<Antenna> antennas = new LinkedList<>();
    /**
     * Antenna settings keyed by antenna id, filled by setAntConfig and getAntConfig; process only
     * queries ids missing from it.
     */
    private Map<Integer, Antenna> map = new HashMap<>();
    private Random random = new Random();

    /**
     * Private so instances come only from create; the ResultProcess built here carries every
     * command this object sends.
     */
    private ReaderImpl() {
        mResultProcess = new ResultProcess();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later one.
     */
    public static synchronized Reader create() {
        if (instance == null) {
            instance = new ReaderImpl();
        }
        return instance;
    }

    @Override
    public boolean connect(ConnectHandle handle) {
        // Holds the instance monitor for the connect call; a null handle throws
        // NullPointerException before ResultProcess is touched.
        synchronized (this) {
            Objects.requireNonNull(handle);
            return mResultProcess.connect(handle);
        }
    }

    @Override
    public boolean isConnected() {
        return mResultProcess.isConnected();
    }

    @Override
    public boolean isReading() {
        // While a looped inventory executor exists, the loop flag decides the answer; otherwise
        // ResultProcess's own reading state is reported.
        if (inventoryService != null) {
            return loop.get();
        }
        return mResultProcess.isReading();
    }

    @Override
    public void disconnect() {
        // Stops a running looped inventory first: clearing the flag and shutdownNow interrupt
        // LoopRunnable's sleep, then a stop custom inventory command is queued with no callbacks,
        // all before the link is closed.
        if (inventoryService != null) {
            loop.set(false);
            inventoryService.shutdownNow();
            inventoryService = null;
            stopCustomInventory(null, null);
        }
        mResultProcess.disconnect();
    }

    @Override
    public void setTimeout(long timeout) {
        mResultProcess.setTimeout(timeout);
    }

    @Override
    public void setInventoryCallback(InventoryHandle handle) {
        mResultProcess.setInventoryHandle(handle);
    }

    @Override
    public void setHeartbeatCallback(HeartbeatHandle handle) {
        mResultProcess.setHeartbeatHandle(handle);
    }

    @Override
    public void setGpiStatusCallback(GpiStatusHandle handle) {
        mResultProcess.setGpiStatusHandle(handle);
    }

    @Override
    public void setCommandStatusCallback(Consumer<CmdStatus> onStatus) {
        mResultProcess.setCmdStatusCallback(onStatus);
    }

    @Override
    public void setOriginalDataCallback(Consumer<byte[]> onSend, Consumer<byte[]> onReceive) {
        mResultProcess.setOriginalDataCallback(onSend, onReceive);
    }

    @Override
    public void getVersion(Consumer<Version> onSuccess, Consumer<Failure> onError) {
        // Caches the reply in version so the looped inventory starts can skip this query later;
        // the caller's callback is optional.
        processCmd(Cmd.GET_VERSION, success -> {
            version = (Version) success;
            if (onSuccess != null) onSuccess.accept((Version) success);
        }, onError);
    }

    @Override
    public void setOutputPower(int power, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Wraps a power change as an antenna config with the antenna enabled; other AntConfig
        // fields keep whatever the builder defaults to.
        AntConfig config = new AntConfig.Builder()
                .setPower(power)
                .setEnable(true)
                .build();
        setAntConfig(config, onSuccess, onError);
    }

    @Override
    public void getOutputPower(Consumer<Antenna> onSuccess, Consumer<Failure> onError) {
        // Reads antenna 0's settings, which also refreshes that entry in the antenna cache.
        getAntConfig(0, onSuccess, onError);
    }

    @Override
    public void setAntConfig(AntConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // The cache entry is built from the bytes that were sent, not from a reply: byte 0 is the
        // id, the values at offsets 1, 3 and 5 become power, dwell time and cycles, and byte 7
        // equal to 1 means enabled. It is stored only after the device acknowledges.
        processCmd(Cmd.SET_ANT_CONFIG, config.getData(), success -> {
            Antenna antenna = new Antenna();
            antenna.setAntId(config.getData()[0]);
            antenna.setPower(ArrayUtils.byteArrayToInt(config.getData(), 1, 2));
            antenna.setDwellTime(ArrayUtils.byteArrayToInt(config.getData(), 3, 2));
            antenna.setCycles(ArrayUtils.byteArrayToInt(config.getData(), 5, 2));
            antenna.setEnable(config.getData()[7] == 0x01);
            // Both branches leave the new entry under its id, replacing any older one.
            if (!map.containsKey((int) config.getData()[0])) {
                map.put(antenna.getAntId(), antenna);
            } else {
                map.replace(antenna.getAntId(), antenna);
            }
            if (onSuccess != null) onSuccess.accept(success);
        }, onError);
    }

    @Override
    public void getAntConfig(int antId, Consumer<Antenna> onSuccess, Consumer<Failure> onError) {
        // The reply's Antenna replaces the cached entry for its id, so later process runs skip
        // querying this id.
        processCmd(Cmd.GET_ANT_CONFIG, new byte[]{(byte) antId}, success -> {
            Antenna antenna = (Antenna) success;
            if (!map.containsKey(antenna.getAntId())) {
                map.put(antenna.getAntId(), antenna);
            } else {
                map.replace(antenna.getAntId(), antenna);
            }
            if (onSuccess != null) onSuccess.accept(antenna);
        }, onError);
    }

    @Override
    public void setModuleInfo(ModuleConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_MODULE_CONFIG, config.getData(), onSuccess, onError);
    }

    @Override
    public void getModuleInfo(ModuleSettingType type, Consumer<ModuleInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_MODULE_CONFIG, new byte[]{type.getValue()}, onSuccess, onError);
    }

    @Override
    public void setQ(QConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_Q, config.getData(), onSuccess, onError);
    }

    @Override
    public void getQ(Consumer<QValue> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_Q, onSuccess, onError);
    }

    @Override
    public void setQuery(QueryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_QUERY, config.getData(), onSuccess, onError);
    }

    @Override
    public void getQuery(Consumer<Query> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_QUERY, onSuccess, onError);
    }

    @Override
    public void setFastId(boolean fastId, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Payload is one byte, 1 for on and 0 for off; the cache changes only after the device
        // accepts it.
        processCmd(Cmd.SET_TAG_CONFIG, new byte[]{(byte) (fastId ? 0x01 : 0x00)}, success -> {
            mFastId.set(fastId ? 1 : 0);
            if (onSuccess != null) onSuccess.accept(success);
        }, onError);
    }

    @Override
    public void getFastId(Consumer<TagSet> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_TAG_CONFIG, success -> {
            // Refreshes the fast ID cache from the device's answer before handing it on.
            mFastId.set(((TagSet) success).isFastId() ? 1 : 0);
            if (onSuccess != null) onSuccess.accept((TagSet) success);
        }, onError);
    }

    @Override
    public void setTagConfig(boolean fastId, boolean focus, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Packs both flags into one byte: fast ID adds 1 and focus adds 2, so both on gives 3 and
        // only focus gives 2. Only the fast ID half is cached.
        processCmd(Cmd.SET_TAG_CONFIG, new byte[]{
                (byte) ((fastId ? 0x01 : 0x00) + (focus ? 0x02 : 0x00))
        }, success -> {
            mFastId.set(fastId ? 1 : 0);
            if (onSuccess != null) onSuccess.accept(success);
        }, onError);
    }

    @Override
    public void getTagConfig(Consumer<TagSet> onSuccess, Consumer<Failure> onError) {
        // Same command and caching as getFastId; process calls this one to fill the fast ID cache.
        processCmd(Cmd.GET_TAG_CONFIG, success -> {
            mFastId.set(((TagSet) success).isFastId() ? 1 : 0);
            if (onSuccess != null) onSuccess.accept((TagSet) success);
        }, onError);
    }

    @Override
    public void getHardwareInfo(Consumer<Hardware> onSuccess, Consumer<Failure> onError) {
        // Besides passing the reply on, records the chip type for the loop's RF mode choice and
        // sets maxPower from the PCBA value: 10002 gives 2900, 20002 gives 3000, any other value
        // 3250.
        processCmd(Cmd.GET_HARDWARE_INFO, success -> {
            Hardware hardware = (Hardware) success;
            chipType = hardware.getType();

            if (hardware.getPcba() == 10002) {
                maxPower = 2900;
            } else if (hardware.getPcba() == 20002) {
                maxPower = 3000;
            } else {
                maxPower = 3250;
            }

            if (onSuccess != null) onSuccess.accept(hardware);
        }, onError);
    }

    @Override
    public void reset(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.RESET, onSuccess, onError);
    }

    @Override
    public void setRegion(Region region, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Sends the same command byte as setFrequency but built from the region alone; the region
        // is cached for process once the reader accepts it, as setFrequency does.
        FrequencyConfig config = new FrequencyConfig.Builder().setRegion(region).build();
        processCmd(Cmd.SET_FREQUENCY, config.getData(), success -> {
            mRegion.set(region.getValue());
            if (onSuccess != null) onSuccess.accept(success);
        }, onError);
    }

    @Override
    public void getRegion(Consumer<Frequency> onSuccess, Consumer<Failure> onError) {
        // Delegates to getFrequency, so it refreshes mRegion as well.
        getFrequency(onSuccess, onError);
    }

    @Override
    public void setFrequency(FrequencyConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_FREQUENCY, config.getData(), success -> {
            // Byte 0 of the frequency payload is the region, cached for process.
            mRegion.set(config.getData()[0]);
            if (onSuccess != null) onSuccess.accept(success);
        }, onError);
    }

    @Override
    public void getFrequency(Consumer<Frequency> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_FREQUENCY, success -> {
            mRegion.set(((Frequency) success).getRegion().getValue());
            if (onSuccess != null) onSuccess.accept((Frequency) success);
        }, onError);
    }

    @Override
    public void setRFMode(RFMode mode, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // The leading 7 is sent unchanged; bytes 2 and 3 of the mode value's byte form fill
        // positions 1 and 2.
        byte[] data = new byte[]{7, 0x00, 0x00};

        byte[] source = ArrayUtils.intToByteArray(mode.getValue());

        System.arraycopy(source, 2, data, 1, 2);

        processCmd(Cmd.SET_RF_MODE, data, onSuccess, onError);
    }

    @Override
    public void getRFMode(Consumer<RFModeInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_RF_MODE, onSuccess, onError);
    }

    @Override
    public void cwOn(int power, int frequency, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Six-byte payload: bytes 2 and 3 of the power's byte form, then all four bytes of the
        // frequency.
        byte[] data = new byte[6];

        System.arraycopy(ArrayUtils.intToByteArray(power), 2, data, 0, 2);
        System.arraycopy(ArrayUtils.intToByteArray(frequency), 0, data, 2, 4);

        processCmd(Cmd.CW_ON, data, onSuccess, onError);
    }

    @Override
    public void cwOff(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.CW_OFF, onSuccess, onError);
    }

    @Override
    public void prbsOn(int power, int frequency, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Same payload layout as cwOn, sent under a different command byte.
        byte[] data = new byte[6];

        System.arraycopy(ArrayUtils.intToByteArray(power), 2, data, 0, 2);
        System.arraycopy(ArrayUtils.intToByteArray(frequency), 0, data, 2, 4);

        processCmd(Cmd.PRBS_ON, data, onSuccess, onError);
    }

    @Override
    public void prbsOff(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.PRBS_OFF, onSuccess, onError);
    }

    @Override
    public void setRssiFilter(boolean enable, float rssi, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        byte[] data = new byte[3];
        // First byte is the on/off flag; the threshold follows as two bytes.
        data[0] = enable ? (byte) 0x01 : (byte) 0x00;

        // The threshold is scaled by 100 and truncated toward zero, so -65.5 becomes -6550; only
        // bytes 2 and 3 of the result are sent.
        byte[] source = ArrayUtils.intToByteArray((int) (rssi * 100));

        System.arraycopy(source, 2, data, 1, 2);

        processCmd(Cmd.SET_RSSI_FILTER, data, onSuccess, onError);
    }

    @Override
    public void getRssiFilter(Consumer<RssiFilter> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_RSSI_FILTER, onSuccess, onError);
    }

    @Override
    public void startInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.START_INVENTORY, onSuccess, onError);
    }

    @Override
    public void stopInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Stopping goes straight to ResultProcess instead of through processCmd.
        mResultProcess.stopInventory(onSuccess, onError);
    }

    @Override
    public void startInlayRead(InventoryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.START_INLAY_READ, config.getData(), onSuccess, onError);
    }

    @Override
    public void stopInlayRead(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        mResultProcess.stopInlayRead(onSuccess, onError);
    }

    @Override
    public void startCustomInventory(CustomInventoryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Used by callers directly and by LoopRunnable, which sends one of these per antenna per
        // round.
        processCmd(Cmd.START_CUSTOM_INVENTORY, config.getData(), onSuccess, onError);
    }

    @Override
    public void stopCustomInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        mResultProcess.stopCustomInventory(onSuccess, onError);
    }

    @Override
    public void readTag(ReadConfig config, Consumer<ReadTag> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.READ_TAG, config.getData(), onSuccess, onError);
    }

    @Override
    public void writeTag(WriteConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.WRITE_TAG, config.getData(), onSuccess, onError);
    }

    @Override
    public void lockTag(LockConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.LOCK_TAG, config.getData(), onSuccess, onError);
    }

    @Override
    public void killTag(String password, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // The password is a hex string converted to bytes before sending.
        processCmd(Cmd.KILL_TAG, ArrayUtils.hexStringToBytes(password), onSuccess, onError);
    }

    @Override
    public void selectTag(SelectConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SELECT_TAG, config.getData(), onSuccess, onError);
    }

    @Override
    public void setSelectMode(Select mode, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_SELECT_MODE, new byte[]{mode.getValue()}, onSuccess, onError);
    }

    @Override
    public void writeTagAdvance(WriteAdvanceConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.WRITE_TAG_ADVANCE, config.getData(), onSuccess, onError);
    }

    @Override
    public void writeTagBlock(WriteConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.WRITE_TAG_BLOCK, config.getData(), onSuccess, onError);
    }

    @Override
    public void writeTagForce(WriteConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onError) {
        byte[] bytes = new byte[7];
        // The first payload copies bytes 0 to 4 of the write config, leaves byte 5 at 0 and sets
        // byte 6 to 1, and goes out under the same command byte as lockTag.
        System.arraycopy(config.getData(), 0, bytes, 0, 4);
        bytes[4] = config.getData()[4];
        bytes[6] = 1;

        // Unlock first, then write with the trailing flag byte set
        processCmd(Cmd.LOCK_TAG, bytes, success -> {
            // Built only after the first command succeeds: the whole write config plus one extra
            // byte, sent with the same command byte as writeTagAdvance. onSuccess fires only after
            // this second step, while onError may come from either step.
            byte[] data = new byte[config.getData().length + 1];
            System.arraycopy(config.getData(), 0, data, 0, config.getData().length);
            data[data.length - 1] = 1;

            processCmd(Cmd.WRITE_TAG_ADVANCE, data, onSuccess, onError);
        }, onError);
    }

    @Override
    public void setDynamicQ(DynamicQConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_DYNAMIC_Q, config.getData(), onSuccess, onError);
    }

    @Override
    public void getDynamicQ(Consumer<DynamicQ> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_DYNAMIC_Q, onSuccess, onError);
    }

    @Override
    public void getReturnLoss(ReturnLossConfig config, Consumer<ReturnLoss> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_RETURN_LOSS, config.getData(), onSuccess, onError);
    }

    @Override
    public void setGpioEx(List<GpiSetting> gpiSettings, List<GpioValue> gpioValues, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Sixteen bytes: positions 0 to 7 hold GPI settings, 8 to 15 GPIO values. Entries past the
        // eighth in either list are dropped and missing ones stay 0, so two settings and no values
        // send the two settings followed by fourteen zeros.
        byte[] data = new byte[16];

        for (int i = 0; i < gpiSettings.size(); i++) {
            if (i < 8) {
                data[i] = gpiSettings.get(i).getValue();
            }
        }

        for (int i = 0; i < gpioValues.size(); i++) {
            if (i < 8) {
                data[i + 8] = gpioValues.get(i).getValue();
            }
        }

        processCmd(Cmd.SET_EXTEND_GPIO, data, onSuccess, onError);
    }

    @Override
    public void getGpioEx(Consumer<GpioInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_EXTEND_GPIO, onSuccess, onError);
    }

    @Override
    public void sendHeartbeatEx(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // The heartbeat payload is four zero bytes.
        processCmd(Cmd.EXTEND_HEARTBEAT, new byte[4], onSuccess, onError);
    }

    @Override
    public void setLed(LedConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_EXTEND_LED, config.getData(), onSuccess, onError);
    }

    @Override
    public void getGpiEx(GPI gpi, Consumer<GpiInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_EXTEND_GPI, new byte[]{gpi.getValue()}, onSuccess, onError);
    }

    @Override
    public void setGpoEx(GPO gpo, GpioValue value, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_EXTEND_GPO, new byte[]{gpo.getValue(), value.getValue()}, onSuccess, onError);
    }

    @Override
    public void getProductInfo(Consumer<ProductInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_PRODUCT_INFO, onSuccess, onError);
    }

    /**
     * Every command goes through one of these two helpers: callbacks are registered under the
     * command byte first, then the packet is queued on ResultProcess.
     */
    private void processCmd(byte cmd, Consumer<? extends Success> onSuccess, Consumer<Failure> onError) {
        DataPacket packet = new DataPacket(cmd);
        RequestInfo requestInfo = new RequestInfo(packet);

        mResultProcess.setResultCallback(cmd, onSuccess, onError);

        mResultProcess.addRequest(requestInfo);
    }

    /**
     * Same as the helper above, with a payload added to the packet.
     */
    private void processCmd(byte cmd, byte[] data, Consumer<? extends Success> onSuccess, Consumer<Failure> onError) {
        DataPacket packet = new DataPacket(cmd, data);
        RequestInfo requestInfo = new RequestInfo(packet);

        mResultProcess.setResultCallback(cmd, onSuccess, onError);

        mResultProcess.addRequest(requestInfo);
    }

    @Override
    public void startWeakTagInventory(int power, int population, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Mode 1 is the weak tag loop. The power is stored for LoopRunnable. With no cached
        // version, process runs inside getVersion's success callback, and a version failure goes
        // straight to onError.
        this.power = power;
        if (version == null) {
            getVersion(version -> process(1, population, onSuccess, onError), onError);
        } else {
            process(1, population, onSuccess, onError);
        }
    }

    @Override
    public void stopWeakTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Clearing the flag ends the loop at its next check; shutdownNow also interrupts a
        // sleeping LoopRunnable, and a stop custom inventory command is then queued with the
        // caller's callbacks.
        loop.set(false);

        if (inventoryService != null) {
            inventoryService.shutdownNow();
            inventoryService = null;
        }

        stopCustomInventory(onSuccess, onError);
    }

    @Override
    public void startMultiTagInventory(int power, int population, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Mode 2 keeps session S1 and target A on every round and sizes Q from the population.
        this.power = power;
        if (version == null) {
            getVersion(version -> process(2, population, onSuccess, onError), onError);
        } else {
            process(2, population, onSuccess, onError);
        }
    }

    @Override
    public void stopMultiTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Same stop sequence as stopWeakTagInventory.
        loop.set(false);

        if (inventoryService != null) {
            inventoryService.shutdownNow();
            inventoryService = null;
        }

        stopCustomInventory(onSuccess, onError);
    }

    @Override
    public void startFewTagInventory(int power, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Mode 3 ignores population and always uses the smallest Q bounds.
        this.power = power;
        if (version == null) {
            getVersion(version -> process(3, 0, onSuccess, onError), onError);
        } else {
            process(3, 0, onSuccess, onError);
        }
    }

    @Override
    public void stopFewTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Same stop sequence as stopWeakTagInventory.
        loop.set(false);

        if (inventoryService != null) {
            inventoryService.shutdownNow();
            inventoryService = null;
        }

        stopCustomInventory(onSuccess, onError);
    }

    @Override
    public void setGen2XParam(Gen2XParam param, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.SET_GEN2X, param.getData(), onSuccess, onError);
    }

    @Override
    public void getGen2XParam(Consumer<Gen2XInfo> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.GET_GEN2X, onSuccess, onError);
    }

    @Override
    public void startGen2XInventory(Gen2XConfig config, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        processCmd(Cmd.START_GEN2X_INVENTORY, config.getData(), onSuccess, onError);
    }

    @Override
    public void stopGen2XInventory(Consumer<Success> onSuccess, Consumer<Failure> onError) {
        mResultProcess.stopGen2XInventory(onSuccess, onError);
    }

    // Blocks until unlock() is called from a callback, or 4 seconds pass
    private void waite(AtomicBoolean error) {
        // With no callback within the 4 seconds the step counts as failed, so process stops.
        lock.lock();
        try {
            long left = TimeUnit.MILLISECONDS.toNanos(4000);
            while (!signalled && left > 0) left = condition.awaitNanos(left);
            if (!signalled) error.set(true);
            signalled = false;
        } catch (InterruptedException e) {
            // An interrupt prints the trace and returns; the finally block still releases the
            // lock.
            e.printStackTrace();
            return;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Wakes one thread blocked in waite; called from the prerequisite callbacks in process.
     */
    private void unlock() {
        lock.lock();
        signalled = true;
        condition.signal();
        lock.unlock();
    }

    /**
     * 比较两个版本号。
     * 返回值：
     *    -1：v1 小于 v2
     *     0：v1 等于 v2
     *     1：v1 大于 v2
     *
     * @param v1 版本号1
     * @param v2 版本号2
     * @return 比较结果
     */
    private int compareVersion(String v1, String v2) {
        // Missing parts count as 0, so 1.70 equals 1.70.0 and is below 1.70.13; a non-numeric part
        // makes parseInt throw NumberFormatException.
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");

        int maxLength = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < maxLength; i++) {
            int num1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? Integer.parseInt(parts2[i]) : 0;

            if (num1 < num2) {
                return -1;
            } else if (num1 > num2) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Setup for the three looped modes: 1 weak, 2 multi, 3 few. version must already be set. Each
     * missing cache is filled by sending a query and blocking in waite until its callback calls
     * unlock or the wait ends; the first failure sets error, reports through onError and skips
     * every later step, so the loop is never started. A wait that ends unanswered sets error too.
     */
    private void process(int mode, int population, Consumer<Success> onSuccess, Consumer<Failure> onError) {
        // Example: software 1.71 against 1.70.13 compares 71 > 70 and proceeds; 1.70 against
        // 1.70.13 compares 0 < 13 and falls to the failure branch.
        if (compareVersion(version.getSoftwareVersion(), firmwareVersion) >= 0) {
            // Shared with the callbacks so a failure seen there stops the remaining steps here.
            AtomicBoolean error = new AtomicBoolean(false);

            if (antCount == 0) {
                getModuleInfo(ModuleSettingType.TYPE_64ANT_FLAG, success -> {
                    // Option 1 means 64 antennas, any other value 8.
                    antCount = success.getOption() == 1 ? 64 : 8;
                    unlock();
                }, failure -> {
                    error.set(true);
                    unlock();
                    if (onError != null) onError.accept(failure);
                });
                waite(error);
            }

            if (!error.get()) {
                // Queries only ids not yet cached, one at a time, and breaks on the first failure.
                for (int i = 0; i < antCount; i++) {
                    if (!map.containsKey(i)) {
                        getAntConfig(i, success -> {
                            unlock();
                        }, failure -> {
                            error.set(true);
                            unlock();
                            if (onError != null) onError.accept(failure);
                        });
                        waite(error);
                        if (error.get()) break;
                    }
                }
            }

            // Each later query runs only if nothing has failed and its cache still holds its
            // unknown value.
            if (!error.get() && mFastId.get() < 0) {
                getTagConfig(tagSet -> {
                    unlock();
                }, failure -> {
                    unlock();
                    error.set(true);
                    if (onError != null) onError.accept(failure);
                });
                waite(error);
            }

            if (!error.get() && mRegion.get() < 0) {
                getRegion(region -> {
                    unlock();
                }, failure -> {
                    unlock();
                    error.set(true);
                    if (onError != null) onError.accept(failure);
                });
                waite(error);
            }

            if (!error.get() && maxPower == 0) {
                getHardwareInfo(hardware -> {
                    unlock();
                }, failure -> {
                    unlock();
                    error.set(true);
                    if (onError != null) onError.accept(failure);
                });
                waite(error);
            }

            if (!error.get()) {
                // Q bounds by case: mode 3 gives 2 and 5; otherwise population up to 100 gives 5
                // and 8, up to 500 gives 6 and 9, up to 1000 gives 8 and 10, and larger counts
                // keep 10 and 12. A multi-tag start with population 300 therefore uses 6 and 9.
                init = 10;
                max = 12;

                if (mode == 3) {
                    init = 2;
                    max = 5;
                } else if (population <= 100) {
                    init = 5;
                    max = 8;
                } else if (population <= 500) {
                    init = 6;
                    max = 9;
                } else if (population <= 1000) {
                    init = 8;
                    max = 10;
                }

                switch (mRegion.get()) {
                    case 2:
                        aryFreq = aryFreqETSI;
                        break;
                    case 3:
                        aryFreq = aryFreqCHN;
                        break;
                    default:
                        aryFreq = aryFreqFCC;
                        break;
                }

                // Rebuilds the enabled list by looking up ids 0 through map.size()-1 in order,
                // skipping missing or disabled entries.
                // A new list, so a loop still running from an earlier start keeps its own.
                antennas = new LinkedList<>();
                for (int i = 0; i < map.size(); i++) {
                    Antenna antenna = map.get(i);

                    if (antenna != null && antenna.isEnable()) {
                        antennas.add(antenna);
                    }
                }

                // The flag is set before the task is submitted, so the task's first check sees it
                // true.
                loop.set(true);
                // A loop still running from an earlier start, or ended by a failure, is shut down.
                if (inventoryService != null) inventoryService.shutdownNow();
                inventoryService = Executors.newScheduledThreadPool(2);
                inventoryService.submit(new LoopRunnable(mode));

                // Success is reported as soon as the loop is submitted, under the custom inventory
                // command byte, before any round has run.
                Success success = new Success();
                success.setCmd(Cmd.START_CUSTOM_INVENTORY);

                if (onSuccess != null) onSuccess.accept(success);
            }
        } else {
            // Firmware below firmwareVersion is refused with error code 3004 under the same
            // command byte; nothing is sent to the device.
            Failure failure = new Failure();
            failure.setCmd(Cmd.START_CUSTOM_INVENTORY);
            failure.setErrorCode(Error.NOT_SUPPORT);

            if (onError != null) onError.accept(failure);
        }
    }

    /**
     * Drives the looped inventory on the executor thread, reading power, init, max, aryFreq,
     * chipType, mFastId and antennas as process left them.
     */
    class LoopRunnable implements Runnable {

        private int mode;

        public LoopRunnable(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            try {
                // Round counter; mode 1 uses it to rotate session and target.
                long i = 0;
                while (loop.get()) {
                    Session session = Session.S1;
                    Target target = Target.A;

                    // Mode 3 uses S0 with target AB every round. Mode 1 cycles by i mod 3: 0 gives
                    // S1/A, 1 gives S2/A, 2 gives S2/B. Mode 2 stays on S1/A.
                    if (mode == 3) {
                        session = Session.S0;
                        target = Target.AB;
                    } else if (mode == 1) {
                        if (i % 3 == 1) {
                            session = Session.S2;
                        } else if (i % 3 == 2) {
                            session = Session.S2;
                            target = Target.B;
                        }
                    }

                    i++;

                    // One command per enabled antenna, each followed by a sleep of that antenna's
                    // dwell time; the loop flag is only checked again after every antenna in the
                    // round.
                    for (Antenna antenna : antennas) {
                        CustomInventoryConfig config = new CustomInventoryConfig.Builder()
                                .setAntId(antenna.getAntId())
                                .setPower(power)
                                .setSession(session)
                                .setTarget(target)
                                .setFrequency(aryFreq[random.nextInt(aryFreq.length)])
                                .setRfMode(chipType == ChipType.TYPE_E310 ? RFMode.MODE_5 : RFMode.MODE_15)
                                .setQInit(init)
                                .setQMax(max)
                                .setFastId(mFastId.get() == 1)
                                .build();

                        // No success callback; any failure clears the loop flag, so the loop stops
                        // once the current round is done.
                        startCustomInventory(config, null, failure -> loop.set(false));

                        // This sleep is where shutdownNow's interrupt lands; it throws and ends
                        // the run through the catch below.
                        Thread.sleep(antenna.getDwellTime());
                    }
                }
            } catch (Exception e) {
                // Any exception, including that interrupt, ends the loop after printing its
                // message; the loop flag is left as it was.
                System.out.println(e.getMessage());
            }
        }
    }
}
