/*
 * Adapts the generic Reader interface to a reader that speaks the framed protocol built by
 * DataPacket. Each supported operation picks a command byte, optionally a state byte, and a
 * payload, often produced by an FM-specific config wrapper or an encoder on FMResultProcess. It
 * then calls processCmd, which wraps the payload in a DataPacket and RequestInfo, registers the
 * success and failure consumers for that command on the shared FMResultProcess, and queues the
 * request. Connection state, timeouts, and the raw-data, inventory and command-status callbacks
 * are all forwarded to that same FMResultProcess, so this class only builds requests and passes
 * settings on.
 */
package com.mirerel.rfid_fm.process;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.GPI;
import com.mirerel.rfid.bean.config.GPO;
import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;
import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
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
import com.mirerel.rfid.communication.GpiStatusHandle;
import com.mirerel.rfid.communication.HeartbeatHandle;
import com.mirerel.rfid.communication.InventoryHandle;
import com.mirerel.rfid_fm.bean.config.AntParamType;
import com.mirerel.rfid_fm.bean.config.FMCmd;
import com.mirerel.rfid_fm.bean.send.FMFrequencyConfig;
import com.mirerel.rfid_fm.bean.send.FMLockConfig;
import com.mirerel.rfid_fm.bean.send.FMReadConfig;
import com.mirerel.rfid_fm.bean.send.FMSelectConfig;
import com.mirerel.rfid_fm.bean.send.FMWriteConfig;
import com.mirerel.rfid_fm.communication.DataPacket;
import com.mirerel.rfid_fm.communication.RequestInfo;
import com.mirerel.rfid.util.ArrayUtils;

import java.util.List;
import java.util.Objects;

public class FMReaderImpl implements Reader {

    /**
     * Receives every request and setting from this class; each Reader call here either builds a
     * request for it or forwards a value to it.
     */
    private final FMResultProcess mResultProcess;
    private static FMReaderImpl instance = null;

    private FMReaderImpl() {
        mResultProcess = new FMResultProcess();
    }

    public static synchronized Reader create(){
        // Creates the instance on first use and returns it on every later call, so all callers
        // share one FMResultProcess and its connection.
        if(instance == null){
            instance = new FMReaderImpl();
        }
        return instance;
    }

    @Override
    public boolean connect(ConnectHandle handle) {
        // Locking on the instance serialises concurrent connect calls. requireNonNull rejects a
        // null handle with a NullPointerException before anything reaches FMResultProcess.
        synchronized (this){
            Objects.requireNonNull(handle);
            return mResultProcess.connect(handle);
        }
    }

    @Override
    public void disconnect() {
        mResultProcess.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mResultProcess.isConnected();
    }

    @Override
    public boolean isReading() {
        return mResultProcess.isReading();
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        mResultProcess.setTimeout(timeoutMillis);
    }

    @Override
    public void setOriginalDataCallback(Consumer<byte[]> onSend, Consumer<byte[]> onReceive) {
        mResultProcess.setOriginalDataCallback(onSend,onReceive);
    }

    @Override
    public void setInventoryCallback(InventoryHandle inventory) {
        mResultProcess.setInventoryHandle(inventory);
    }

    @Override
    public void setOutputPower(int power, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Power is applied through the antenna configuration with the antenna also enabled, so it
        // goes out as command 0x57 by way of setAntConfig.
        setAntConfig(new AntConfig.Builder().setPower(power).setEnable(true).build(), onSuccess, onFailure);
    }

    @Override
    public void getOutputPower(Consumer<Antenna> onSuccess, Consumer<Failure> onFailure) {
        // Reads the power of antenna 0, which getAntConfig turns into antenna number 1 in the
        // request.
        getAntConfig(0,onSuccess, onFailure);
    }

    @Override
    public void startInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Start and stop share command 0x12. Start sends state 0 with one zero payload byte, which
        // makes a 12-byte frame.
        processCmd(FMCmd.START_INVENTORY,new byte[1], onSuccess, onFailure);
    }

    @Override
    public void stopInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Stop sends state 0x02 with an empty payload, so the frame is the bare 11-byte envelope.
        // Its consumers are registered under the same command byte 0x12 as startInventory.
        processCmd(FMCmd.STOP_INVENTORY,(byte)0x02,new byte[0],onSuccess,onFailure);
    }

    @Override
    public void killTag(String destroyPsw, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // The payload is one zero byte followed by up to four password bytes in reversed order.
        // For example, "12345678" gives 00 78 56 34 12, and "1234" gives 00 34 12 00 00. A longer
        // password contributes only the first four bytes of the reversed array.
        byte[] data = new byte[5];
        byte[] btAryPwd = ArrayUtils.reverseArray(ArrayUtils.hexStringToBytes(destroyPsw));
        System.arraycopy(btAryPwd, 0, data, 1, Math.min(btAryPwd.length, 4));
        processCmd(FMCmd.KILL_TAG, data, onSuccess, onFailure);
    }

    @Override
    public void startWeakTagInventory(int power, int population, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopWeakTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void startMultiTagInventory(int power, int population, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopMultiTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void startFewTagInventory(int power, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopFewTagInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setGen2XParam(Gen2XParam param, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getGen2XParam(Consumer<Gen2XInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void startGen2XInventory(Gen2XConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopGen2XInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setHeartbeatCallback(HeartbeatHandle heartbeat) {

    }

    @Override
    public void setGpiStatusCallback(GpiStatusHandle gpiStatus) {

    }

    @Override
    public void getVersion(Consumer<Version> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setAntConfig(AntConfig antConfig, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // FMResultProcess converts the generic antenna data into this reader's parameter layout.
        // setQuery uses the same command 0x57 with a different encoder, so the two share a command
        // byte.
        processCmd(FMCmd.SET_ANT_CONFIG, mResultProcess.encodeAntData(antConfig.getData()),onSuccess,onFailure);
    }

    @Override
    public void getAntConfig(int antId, Consumer<Antenna> onSuccess, Consumer<Failure> onFailure) {
        // Antenna ids are 0-based on the Reader side and shifted by one in the request, so antId 0
        // asks for antenna 1.
        mResultProcess.getAntParam(AntParamType.ANT_POWER,antId + 1,onSuccess,onFailure);
    }

    @Override
    public void setModuleInfo(ModuleConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getModuleInfo(ModuleSettingType setting, Consumer<ModuleInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setQ(QConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getQ(Consumer<QValue> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setQuery(QueryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Query settings go out under the antenna-parameter command 0x57, encoded by
        // FMResultProcess rather than sent as the config's raw data.
        processCmd(FMCmd.SET_ANT_CONFIG, mResultProcess.encodeQueryData(config.getData()), onSuccess, onFailure);
    }

    @Override
    public void getQuery(Consumer<Query> onSuccess, Consumer<Failure> onFailure) {
        // Session settings are read as an antenna parameter with antenna number 0 instead of a
        // specific antenna.
        mResultProcess.getAntParam(AntParamType.SESSION,0,onSuccess,onFailure);
    }

    @Override
    public void setFastId(boolean enable, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getFastId(Consumer<TagSet> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setTagConfig(boolean fastId, boolean focus, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getTagConfig(Consumer<TagSet> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getHardwareInfo(Consumer<Hardware> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void reset(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setRegion(Region region, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Only the region is set on the config, so the request carries whatever FMFrequencyConfig
        // derives from a region-only FrequencyConfig, sent as command 0x5B.
        FrequencyConfig config = new FrequencyConfig.Builder().setRegion(region).build();
        setFrequency(config,onSuccess,onFailure);
    }

    @Override
    public void getRegion(Consumer<Frequency> onSuccess, Consumer<Failure> onFailure) {
        // Region and frequency are read with the same command 0x5C and a single zero payload byte;
        // the only difference is the consumer type the caller passes.
        processCmd(FMCmd.GET_FREQUENCY,onSuccess,onFailure);
    }

    @Override
    public void setFrequency(FrequencyConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // FMFrequencyConfig translates the generic config into this reader's payload for command
        // 0x5B.
        processCmd(FMCmd.SET_FREQUENCY, new FMFrequencyConfig(config).getData(), onSuccess, onFailure);
    }

    @Override
    public void getFrequency(Consumer<Frequency> onSuccess, Consumer<Failure> onFailure) {
        processCmd(FMCmd.GET_FREQUENCY,onSuccess,onFailure);
    }

    @Override
    public void setRFMode(RFMode mode, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getRFMode(Consumer<RFModeInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void cwOn(int power, int frequency, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void cwOff(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void prbsOn(int power, int frequency, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void prbsOff(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setRssiFilter(boolean enable, float rssi, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getRssiFilter(Consumer<RssiFilter> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void startInlayRead(InventoryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopInlayRead(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void startCustomInventory(CustomInventoryConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void stopCustomInventory(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void readTag(ReadConfig config, Consumer<ReadTag> onSuccess, Consumer<Failure> onFailure) {
        // Each tag access has its own command byte: read 0x13, write 0x14, lock 0x16 and select
        // 0x56. The payload is built by the matching FM config wrapper, and the state byte is
        // always 0.
        processCmd(FMCmd.READ_TAG, new FMReadConfig(config).getData(), onSuccess, onFailure);
    }

    @Override
    public void writeTag(WriteConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        processCmd(FMCmd.WRITE_TAG, new FMWriteConfig(config).getData(), onSuccess, onFailure);
    }

    @Override
    public void writeTagAdvance(WriteAdvanceConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void writeTagBlock(WriteConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void writeTagForce(WriteConfig config, Consumer<WrittenTag> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void lockTag(LockConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        processCmd(FMCmd.LOCK_TAG, new FMLockConfig(config).getData(), onSuccess, onFailure);
    }

    @Override
    public void selectTag(SelectConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        processCmd(FMCmd.SELECT_TAG, new FMSelectConfig(config).getData(), onSuccess, onFailure);
    }

    @Override
    public void setSelectMode(Select select, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {
        // Sends nine zero bytes with state 0x01 under the select command 0x56; the state value
        // sets this request apart from selectTag, which sends state 0.
        byte[] data = new byte[9];
        processCmd(FMCmd.SELECT_TAG,(byte)0x01,data,onSuccess,onFailure);
    }

    @Override
    public void setDynamicQ(DynamicQConfig dynamicQ, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getDynamicQ(Consumer<DynamicQ> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getReturnLoss(ReturnLossConfig config, Consumer<ReturnLoss> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setGpioEx(List<GpiSetting> gpiSettings, List<GpioValue> gpioValues, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getGpioEx(Consumer<GpioInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void sendHeartbeatEx(Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setLed(LedConfig config, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getGpiEx(GPI gpi, Consumer<GpiInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setGpoEx(GPO gpo, GpioValue value, Consumer<Success> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void getProductInfo(Consumer<ProductInfo> onSuccess, Consumer<Failure> onFailure) {

    }

    @Override
    public void setCommandStatusCallback(Consumer<CmdStatus> callback) {
        // Forwarded unchanged; FMResultProcess is the one that reports command status through this
        // consumer.
        mResultProcess.setCmdStatusCallback(callback);
    }

    private void processCmd(byte cmd, Consumer<? extends Success> onSuccess, Consumer<Failure> onFailure) {
        // Command-only form: the packet carries state 0 and one zero payload byte, so the frame is
        // 12 bytes.
        DataPacket packet = new DataPacket(cmd);
        RequestInfo requestInfo = new RequestInfo(packet);
        // All three overloads register the consumers for cmd before queuing the request, so they
        // are in place by the time a reply to that command can be handled.
        mResultProcess.setResultCallback(cmd, onSuccess, onFailure);
        mResultProcess.addRequest(requestInfo);
    }

    private void processCmd(byte cmd, byte[] data, Consumer<? extends Success> onSuccess, Consumer<Failure> onFailure) {
        // Payload form with state 0. data must not be null, because the packet constructor reads
        // its length, while an empty array gives an 11-byte frame.
        DataPacket packet = new DataPacket(cmd, data);
        RequestInfo requestInfo = new RequestInfo(packet);
        mResultProcess.setResultCallback(cmd, onSuccess, onFailure);
        mResultProcess.addRequest(requestInfo);
    }

    private void processCmd(byte cmd, byte state, byte[] data, Consumer<? extends Success> onSuccess, Consumer<Failure> onFailure) {
        // Used where the state byte carries meaning, such as 0x02 to stop inventory and 0x01 for
        // select mode.
        DataPacket packet = new DataPacket(cmd, state, data);
        RequestInfo requestInfo = new RequestInfo(packet);
        mResultProcess.setResultCallback(cmd, onSuccess, onFailure);
        mResultProcess.addRequest(requestInfo);
    }

}
