/*
 * Runs ReaderImpl end to end against ReaderStandIn through a RecordingHandle, which records which
 * commands reached ReaderStandIn and can drop chosen ones on the way. Await blocks until a call's
 * success or error callback fires and returns or checks what arrived. Inventory reports land in
 * the tags queue through the callback that connect installs. tearDown disconnects, sets the
 * timeout back to 1000 and drops every callback, so no test inherits another's settings.
 */
package com.mirerel.rfid.process;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.Error;
import com.mirerel.rfid.bean.config.Event;
import com.mirerel.rfid.bean.config.GPI;
import com.mirerel.rfid.bean.config.GPO;
import com.mirerel.rfid.bean.config.Gen2XCode;
import com.mirerel.rfid.bean.config.Gen2XCr;
import com.mirerel.rfid.bean.config.Gen2XCrProtection;
import com.mirerel.rfid.bean.config.Gen2XCrypto;
import com.mirerel.rfid.bean.config.Gen2XIdType;
import com.mirerel.rfid.bean.config.GpiSetting;
import com.mirerel.rfid.bean.config.GpioValue;
import com.mirerel.rfid.bean.config.LedAction;
import com.mirerel.rfid.bean.config.LockType;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.ModuleSettingType;
import com.mirerel.rfid.bean.config.QType;
import com.mirerel.rfid.bean.config.RFMode;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;
import com.mirerel.rfid.bean.config.WriteType;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.Failure;
import com.mirerel.rfid.bean.receive.Frequency;
import com.mirerel.rfid.bean.receive.GpiEvent;
import com.mirerel.rfid.bean.receive.Heartbeat;
import com.mirerel.rfid.bean.receive.InventoryTag;
import com.mirerel.rfid.bean.receive.QValue;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.RssiFilter;
import com.mirerel.rfid.bean.receive.WrittenTag;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.receive.ReturnLoss;
import com.mirerel.rfid.bean.receive.GpiInfo;
import com.mirerel.rfid.bean.receive.ModuleInfo;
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
import com.mirerel.rfid.bean.config.AppSize;
import com.mirerel.rfid.bean.config.Gen2XMode;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.testing.Await;
import com.mirerel.testing.RecordingHandle;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ReaderStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReaderImplTest {

    /**
     * Reads with no select answer with the first tag, so these are the values the default reads
     * and the advance write return. After that tag is killed, the second tag answers instead.
     */
    private static final String EPC_1 = "E28011700000020A1B2C3D01";
    private static final String TID_1 = "E2801170200010A1B2C3D0E1";
    /** The stand-in's tags differ in their last EPC and TID byte only; reports come in any order. */
    private static final String EPC = "E28011700000020A1B2C3D0", TID = "E2801170200010A1B2C3D0E";

    private final Reader reader = ReaderImpl.create();
    private final BlockingQueue<InventoryTag> tags = new LinkedBlockingQueue<>();
    /** The link to the stand-in, which records what reaches it. */
    private RecordingHandle link;

    @After
    public void tearDown() {
        // disconnect comes first, so no reply still in flight can reach a callback that is about
        // to be dropped.
        reader.disconnect();
        reader.setTimeout(1000);
        reader.setInventoryCallback(null);
        reader.setHeartbeatCallback(null);
        reader.setGpiStatusCallback(null);
        reader.setOriginalDataCallback(null, null);
        reader.setCommandStatusCallback(null);
    }

    /** Connects to a new stand-in, recording what reaches it and dropping the given commands. */
    private void connect(ReaderStandIn standIn, byte... dropped) {
        // The inventory callback is installed before connecting, so reports are captured from the
        // first frame.
        reader.setInventoryCallback(tags::add);
        // The dropped command codes are swallowed instead of forwarded, which lets a test make the
        // reader wait for a reply that never comes.
        link = new RecordingHandle(standIn.handle(), 2, dropped);
        assertTrue(reader.connect(link));
    }

    private InventoryTag nextTag() throws InterruptedException {
        // Waits 3 seconds per tag. A null means no report arrived and fails with a message.
        InventoryTag tag = tags.poll(3, TimeUnit.SECONDS);
        assertNotNull("no tag reported", tag);
        return tag;
    }

    /** Drops the reports still on their way once an inventory stopped; callbacks run on a pool. */
    private void drainTags() throws InterruptedException {
        // The 100 ms pause lets callbacks already queued on the pool land before the queue is
        // cleared, so the next nextTag sees only reports from the inventory that follows.
        Thread.sleep(100);
        tags.clear();
    }

    @Test
    public void connectFailsWhenTheReaderNeverAnswers() {
        List<byte[]> sent = new CopyOnWriteArrayList<>();
        // With a 300 ms timeout, connect must wait at least that long for the handshake reply
        // before giving up. Elapsed nanoseconds are divided by 1,000,000 to compare in
        // milliseconds.
        reader.setTimeout(300);
        long start = System.nanoTime();

        assertFalse(reader.connect(new SilentHandle(sent)));

        assertTrue((System.nanoTime() - start) / 1_000_000 >= 300);
        // A failed handshake leaves the reader disconnected even though SilentHandle itself
        // reports connected.
        assertFalse(reader.isConnected());
        // The handshake went out: command 0x00 with its one zero byte.
        assertArrayEquals(new byte[]{0x0A, 0x05, 0x00, 0x00, 0x00, 0x00, 0x05}, sent.get(0));
    }

    @Test
    public void connectsAndDisconnects() {
        connect(new ReaderStandIn());
        assertTrue(reader.isConnected());
        assertEquals("1.70.13", Await.success(reader::getVersion).getSoftwareVersion());

        reader.disconnect();
        assertFalse(reader.isConnected());
    }

    @Test
    public void settingsRoundTrip() {
        connect(new ReaderStandIn());

        // Antenna 3 is set and read back. It comes back enabled although the builder set no enable
        // flag.
        Await.ok((ok, err) -> reader.setAntConfig(new AntConfig.Builder().setAntId(3).setPower(2500).setDwellTime(300).setCycles(2).build(), ok, err));
        Antenna antenna = Await.<Antenna>success((ok, err) -> reader.getAntConfig(3, ok, err));
        assertEquals(Arrays.asList(3, 2500, 300, 2, true), Arrays.asList(antenna.getAntId(), antenna.getPower(), antenna.getDwellTime(), antenna.getCycles(), antenna.isEnable()));
        // Each setter is followed by its getter. Await.ok only shows that the command was
        // accepted, while the getter shows that ReaderStandIn kept the value.
        Await.ok((ok, err) -> reader.setOutputPower(2800, ok, err));
        assertEquals(2800, Await.success(reader::getOutputPower).getPower());

        Await.ok((ok, err) -> reader.setModuleInfo(new ModuleConfig.Builder().setType(ModuleSettingType.TYPE_64ANT_FLAG).setOption(1).build(), ok, err));
        assertEquals(1, Await.<ModuleInfo>success((ok, err) -> reader.getModuleInfo(ModuleSettingType.TYPE_64ANT_FLAG, ok, err)).getOption());

        // The four values are compared as one list, so a mismatch names every field at once.
        Await.ok((ok, err) -> reader.setQ(new QConfig.Builder().setType(QType.STATIC).setInit(4).setMax(7).setMin(1).build(), ok, err));
        QValue q = Await.success(reader::getQ);
        assertEquals(Arrays.asList(QType.STATIC, 4, 7, 1), Arrays.asList(q.getType(), q.getInit(), q.getMax(), q.getMin()));

        Await.ok((ok, err) -> reader.setQuery(new QueryConfig.Builder().setSelect(Select.SELECT_ASSERTED).setSession(Session.S2).setTarget(Target.B).build(), ok, err));
        Query query = Await.success(reader::getQuery);
        assertEquals(Arrays.asList(Select.SELECT_ASSERTED, Session.S2, Target.B), Arrays.asList(query.getSelect(), query.getSession(), query.getTarget()));

        // The second argument is the one read back as focus.
        Await.ok((ok, err) -> reader.setTagConfig(false, true, ok, err));
        assertTrue(Await.success(reader::getTagConfig).isFocus());
        Await.ok((ok, err) -> reader.setFastId(true, ok, err));
        assertTrue(Await.success(reader::getFastId).isFastId());

        Await.ok((ok, err) -> reader.setFrequency(new FrequencyConfig.Builder().setRegion(Region.FREQ_ETSI).setFhss(1).setFreqSpace(20).setFreqCount(4).build(), ok, err));
        Frequency frequency = Await.success(reader::getFrequency);
        assertEquals(Arrays.asList(Region.FREQ_ETSI, 1, 20, 4), Arrays.asList(frequency.getRegion(), frequency.getFhss(), frequency.getFreqSpace(), frequency.getFreqCount()));
        Await.ok((ok, err) -> reader.setRegion(Region.FREQ_FCC, ok, err));
        assertEquals(Region.FREQ_FCC, Await.success(reader::getRegion).getRegion());

        Await.ok((ok, err) -> reader.setRFMode(RFMode.MODE_5, ok, err));
        assertEquals(RFMode.MODE_5, Await.success(reader::getRFMode).getMode());

        // The RSSI threshold comes back as a float, so it is compared within 0.001.
        Await.ok((ok, err) -> reader.setRssiFilter(true, -65.5f, ok, err));
        RssiFilter filter = Await.success(reader::getRssiFilter);
        assertTrue(filter.isEnable());
        assertEquals(-65.5f, filter.getRssi(), 0.001f);

        Await.ok((ok, err) -> reader.setDynamicQ(new DynamicQConfig.Builder().setMinCycle(2).setMaxCycle(20).setMinCount(3).setMaxCount(9).build(), ok, err));
        assertEquals(20, Await.success(reader::getDynamicQ).getMaxCycle());

        // The empty GPI list changes no input setting, and the GPO list sets GPO 0 low and GPO 1
        // high. GPI 1 follows GPO 1 in ReaderStandIn, so it reads HIGH.
        Await.ok((ok, err) -> reader.setGpioEx(Collections.emptyList(), Arrays.asList(GpioValue.LOW, GpioValue.HIGH), ok, err));
        assertEquals(1, Await.success(reader::getGpioEx).getGpos()[1]);
        assertEquals(GpioValue.HIGH, Await.<GpiInfo>success((ok, err) -> reader.getGpiEx(GPI.GPI_1, ok, err)).getValue());
    }

    @Test
    public void queriesAndTestSignals() {
        connect(new ReaderStandIn());

        // Fixed identity values that ReaderStandIn reports.
        assertEquals("010200345", Await.success(reader::getHardwareInfo).getHardwareId());
        assertEquals("STAND-IN", Await.success(reader::getProductInfo).getModel());
        // Return loss for antenna 0 at 3000 and 915250 comes back as a VSWR of 1.2.
        assertEquals(1.2f, Await.<ReturnLoss>success((ok, err) -> reader.getReturnLoss(new ReturnLossConfig.Builder().setAntId(0).setPower(3000).setFrequency(915250).build(), ok, err)).getVswr(), 0.001f);
        Await.ok((ok, err) -> reader.cwOn(2000, 915250, ok, err));
        Await.ok((ok, err) -> reader.prbsOn(2000, 915250, ok, err));
        Await.success(reader::prbsOff);
        Await.ok((ok, err) -> reader.setLed(new LedConfig.Builder().setAction(LedAction.ON).build(), ok, err));
        Await.success(reader::sendHeartbeatEx);
        Await.ok((ok, err) -> reader.setGen2XParam(new Gen2XParam.Builder()
                .setCrypto(Gen2XCrypto.valueOf(1)).setCode(Gen2XCode.valueOf(1))
                .setCr(Gen2XCr.valueOf(1)).setCrProtection(Gen2XCrProtection.valueOf(1))
                .setIdType(Gen2XIdType.valueOf(1)).build(), ok, err));
        assertEquals(Gen2XCr.valueOf(1), Await.success(reader::getGen2XParam).getCr());

        // Q init is set to 8, and reset brings back ReaderStandIn's starting init of 5. This shows
        // that reset restores module settings and not just the link.
        Await.ok((ok, err) -> reader.setQ(new QConfig.Builder().setInit(8).build(), ok, err));
        Await.success(reader::reset);
        assertEquals(5, Await.success(reader::getQ).getInit());
    }

    @Test
    public void inventoriesReportTags() throws Exception {
        connect(new ReaderStandIn());

        // isReading becomes true once startInventory succeeds and false once the stop is answered.
        Await.success(reader::startInventory);
        assertTrue(nextTag().getEpc().startsWith(EPC));
        assertTrue(reader.isReading());
        Await.success(reader::stopInventory);
        assertFalse(reader.isReading());

        drainTags();
        Await.ok((ok, err) -> reader.startInlayRead(new InventoryConfig.Builder().build(), ok, err));
        InventoryTag inlay = nextTag();
        assertTrue(inlay.getTid().startsWith(TID));
        // Inlay reads carry their frequency, here 915250.
        assertEquals(915250, inlay.getFrequency());
        Await.success(reader::stopInlayRead);

        drainTags();
        // The custom round's antenna 2, FastId and frequency 920125 all come back on the tag, with
        // the TID present because FastId is on.
        Await.ok((ok, err) -> reader.startCustomInventory(new CustomInventoryConfig.Builder().setAntId(2).setFastId(true).setFrequency(920125).build(), ok, err));
        InventoryTag custom = nextTag();
        assertEquals(Arrays.asList(2, true, 920125), Arrays.asList(custom.getAnt(), custom.getTid().startsWith(TID), custom.getFrequency()));
        Await.success(reader::stopCustomInventory);

        Await.ok((ok, err) -> reader.startGen2XInventory(new Gen2XConfig.Builder().setAppSize(AppSize.valueOf(0)).setAppId("0001").setMode(Gen2XMode.valueOf(0)).build(), ok, err));
        // Draining after the start clears leftovers from the custom round. Reports keep coming, so
        // nextTag still gets one from this inventory.
        drainTags();
        assertTrue(nextTag().getEpc().startsWith(EPC));
        Await.success(reader::stopGen2XInventory);
        assertFalse(reader.isReading());
    }

    @Test
    public void loopedInventoriesRunCustomRoundsOnTheEnabledAntennas() throws Exception {
        connect(new ReaderStandIn());
        // Antenna 0 alone is enabled; the loop's frequencies come from the table of the region set last.
        Await.ok((ok, err) -> reader.setAntConfig(new AntConfig.Builder().setAntId(0).setPower(3000).setDwellTime(100).build(), ok, err));
        Await.ok((ok, err) -> reader.setFrequency(new FrequencyConfig.Builder().setRegion(Region.FREQ_CHN1).build(), ok, err));
        Await.ok((ok, err) -> reader.setRegion(Region.FREQ_ETSI, ok, err));
        // These are the four ETSI channels the loop may use. A frequency from the CHN1 table would
        // fail the check and show up in the message.
        List<Integer> etsi = Arrays.asList(865700, 866300, 866900, 867500);

        Await.ok((ok, err) -> reader.startWeakTagInventory(3000, 50, ok, err));
        InventoryTag tag = nextTag();
        assertEquals(0, tag.getAnt());
        assertTrue(String.valueOf(tag.getFrequency()), etsi.contains(tag.getFrequency()));
        assertTrue(reader.isReading());
        // Started again while it runs, the loop's earlier executor is shut down.
        Field executor = ReaderImpl.class.getDeclaredField("inventoryService");
        executor.setAccessible(true);
        // The private executor is read before the restart, so the old instance can be checked
        // afterwards.
        ExecutorService first = (ExecutorService) executor.get(reader);
        Await.ok((ok, err) -> reader.startWeakTagInventory(3000, 50, ok, err));
        assertTrue(first.isShutdown());
        Await.success(reader::stopWeakTagInventory);
        assertFalse(reader.isReading());

        Await.ok((ok, err) -> reader.startMultiTagInventory(3000, 300, ok, err));
        nextTag();
        Await.success(reader::stopMultiTagInventory);
        Await.ok((ok, err) -> reader.startFewTagInventory(3000, ok, err));
        nextTag();
        Await.success(reader::stopFewTagInventory);
        // link.delivered(0x53) shows that the looped inventories really sent command 0x53. The
        // refusal tests check that this same command never goes out.
        assertTrue(link.delivered(0x53));
    }

    @Test
    public void tagAccess() {
        connect(new ReaderStandIn());

        // A default ReadConfig reads the first tag's EPC.
        assertEquals(EPC_1, Await.<ReadTag>success((ok, err) -> reader.readTag(new ReadConfig.Builder().build(), ok, err)).getData());
        // Two words are eight hex digits, so CAFEBABE fills words 0 and 1 of USER, and the read of
        // the same range returns it.
        Await.ok((ok, err) -> reader.writeTag(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordAddress(0).setWordLength(2).setData("CAFEBABE").build(), ok, err));
        assertEquals("CAFEBABE", Await.<ReadTag>success((ok, err) -> reader.readTag(new ReadConfig.Builder().setMemBank(MemBank.USER).setWordAddress(0).setWordLength(2).build(), ok, err)).getData());

        // A WRITE_ONLY advance write of one word at word 2 returns the data written along with the
        // first tag's TID.
        WrittenTag advance = Await.<WrittenTag>success((ok, err) -> reader.writeTagAdvance(new WriteAdvanceConfig.Builder().setMemBank(MemBank.USER).setWordAddress(2).setWordLength(1).setData("1234").setWriteType(WriteType.WRITE_ONLY).build(), ok, err));
        assertEquals(Arrays.asList("1234", TID_1), Arrays.asList(advance.getData(), advance.getTid()));
        // The block write puts one word at word 3 and reports the data it wrote.
        assertEquals("5678", Await.<WrittenTag>success((ok, err) -> reader.writeTagBlock(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordAddress(3).setWordLength(1).setData("5678").build(), ok, err)).getData());

        // A locked bank still takes writes with the access password (zero on this tag) and force.
        Await.ok((ok, err) -> reader.lockTag(new LockConfig.Builder().setMemBank(MemBank.USER).setLockType(LockType.LOCK).build(), ok, err));
        assertEquals("9999", Await.<WrittenTag>success((ok, err) -> reader.writeTagForce(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordAddress(4).setWordLength(1).setData("9999").build(), ok, err)).getData());
        Await.ok((ok, err) -> reader.lockTag(new LockConfig.Builder().setMemBank(MemBank.USER).setLockType(LockType.PERMANENT_LOCK).build(), ok, err));
        // After a permanent lock even a forced write fails, and the failure carries ERROR_LOCKED
        // from the reply.
        Failure locked = Await.failure((ok, err) -> reader.writeTagForce(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordLength(1).setData("0000").build(), ok, err));
        assertEquals(ReaderStandIn.ERROR_LOCKED, locked.getErrorCode());

        // Select the third tag, which needs its access password to be read past zero.
        Await.ok((ok, err) -> reader.selectTag(new SelectConfig.Builder().setData("E2B1BA0F6FCE046D57AE3403").build(), ok, err));
        Await.ok((ok, err) -> reader.setSelectMode(Select.SELECT_ASSERTED, ok, err));
        // A wrong access password gets ERROR_PASSWORD. The right one, 12345678, then returns the
        // selected third tag's EPC.
        assertEquals(ReaderStandIn.ERROR_PASSWORD, Await.failure((ok, err) -> reader.readTag(new ReadConfig.Builder().setPassword("00000001").build(), ok, err)).getErrorCode());
        assertEquals("E2B1BA0F6FCE046D57AE3403", Await.<ReadTag>success((ok, err) -> reader.readTag(new ReadConfig.Builder().setPassword("12345678").build(), ok, err)).getData());

        // The first tag dies with its kill password and is gone from inventories.
        Await.ok((ok, err) -> reader.setSelectMode(Select.SELECT_ALL, ok, err));
        // Zero is not this tag's kill password and is refused.
        assertEquals(ReaderStandIn.ERROR_PASSWORD, Await.failure((ok, err) -> reader.killTag("00000000", ok, err)).getErrorCode());
        Await.ok((ok, err) -> reader.killTag("11112222", ok, err));
        // With the first tag killed, a default read now answers with the second tag.
        assertEquals("E28011700000020A1B2C3D02", Await.<ReadTag>success((ok, err) -> reader.readTag(new ReadConfig.Builder().build(), ok, err)).getData());
    }

    @Test
    public void failureRepliesReachOnErrorWithTheReadersCode() {
        connect(new ReaderStandIn());
        Failure pastTheBank = Await.failure((ok, err) -> reader.readTag(new ReadConfig.Builder().setMemBank(MemBank.TID).setWordLength(20).build(), ok, err));
        // Twenty TID words run past the bank. The failure names command 48 and ERROR_OVERRUN, and
        // getCmd is widened through byte so a signed value compares as an int.
        assertEquals(Arrays.asList((int) (byte) 48, ReaderStandIn.ERROR_OVERRUN), Arrays.asList((int) pastTheBank.getCmd(), pastTheBank.getErrorCode()));
        // Writing word 0 of TID fails as locked in ReaderStandIn.
        assertEquals(ReaderStandIn.ERROR_LOCKED, Await.failure((ok, err) -> reader.writeTag(new WriteConfig.Builder().setMemBank(MemBank.TID).setWordAddress(0).setWordLength(1).setData("0000").build(), ok, err)).getErrorCode());
        // Antenna 9 is out of range for ReaderStandIn, so the reply carries ERROR_PARAMETER.
        assertEquals(ReaderStandIn.ERROR_PARAMETER, Await.failure((ok, err) -> reader.getAntConfig(9, ok, err)).getErrorCode());
    }

    @Test
    public void unsolicitedFramesReachTheirCallbacks() throws Exception {
        BlockingQueue<Heartbeat> heartbeats = new LinkedBlockingQueue<>();
        BlockingQueue<GpiEvent> events = new LinkedBlockingQueue<>();
        List<byte[]> received = new CopyOnWriteArrayList<>();
        List<CmdStatus> statuses = new CopyOnWriteArrayList<>();
        // Every callback is set before connect, so frames and statuses from the handshake onward
        // are seen. The first consumer of setOriginalDataCallback takes sent frames and is ignored
        // here.
        reader.setHeartbeatCallback(heartbeats::add);
        reader.setGpiStatusCallback(events::add);
        reader.setOriginalDataCallback(sent -> { }, received::add);
        reader.setCommandStatusCallback(statuses::add);
        connect(new ReaderStandIn());

        // Type 1 heartbeats every 300 ms; the host answers each with a 0x1E command.
        Await.ok((ok, err) -> reader.setModuleInfo(new ModuleConfig.Builder().setType(ModuleSettingType.TYPE_HEARTBEAT).setData(300).setOption(1).build(), ok, err));
        Heartbeat heartbeat = heartbeats.poll(3, TimeUnit.SECONDS);
        assertNotNull(heartbeat);
        assertEquals(1, heartbeat.getType());
        // The pause gives the host's 0x1E answer time to reach the link before the check.
        Thread.sleep(100);
        assertTrue(link.delivered(0x1E));
        // The heartbeat setting is sent again with data and option unset, before the GPIO part of
        // the test.
        Await.ok((ok, err) -> reader.setModuleInfo(new ModuleConfig.Builder().setType(ModuleSettingType.TYPE_HEARTBEAT).build(), ok, err));

        // GPO 2 drives GPI 2, set to report both edges.
        Await.ok((ok, err) -> reader.setGpioEx(Arrays.asList(GpiSetting.DEFAULT, GpiSetting.DEFAULT, GpiSetting.BOTH_EDGE_REPORT), Collections.emptyList(), ok, err));
        Await.ok((ok, err) -> reader.setGpoEx(GPO.GPO_2, GpioValue.HIGH, ok, err));
        GpiEvent event = events.poll(3, TimeUnit.SECONDS);
        assertNotNull(event);
        // Driving GPO 2 high makes GPI 2 rise, which arrives as a RISE event numbered 2.
        assertEquals(Arrays.asList(Event.RISE, 2), Arrays.asList(event.getEvent(), event.getNo()));

        // Among the raw received frames is one with 0x19 at index 2, the position the command code
        // holds in frames such as the handshake.
        assertTrue(received.stream().anyMatch(frame -> frame[2] == 0x19));
        // A status callback arrived for command 5 with status 0.
        assertTrue(statuses.stream().anyMatch(status -> status.getCmd() == 5 && status.getStatus() == 0));
    }

    @Test
    public void commandBeforeConnectIsRefused() {
        // Refused at once with the local code; a request that went out would time out instead.
        assertEquals(Error.UNKNOWN, Await.failure((ok, err) -> reader.cwOff(ok, err)).getErrorCode());
        assertFalse(reader.isConnected());
        // No callback of it is left over: the first command after connecting gets its own answer.
        connect(new ReaderStandIn());
        // If the refused call had left a callback queued, this cwOff would get the old answer or
        // none. It must succeed on its own.
        Await.success(reader::cwOff);
    }

    @Test
    public void loopedInventoryDoesNotStartWhenAPrerequisiteGoesUnanswered() throws Exception {
        // A new reader has nothing cached, so the start first fills its caches. The hardware info
        // query is dropped here and, with no timeout set, never fails.
        Constructor<ReaderImpl> constructor = ReaderImpl.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Reader fresh = constructor.newInstance();
        // Command 0x0E is dropped on this reader's own link, so the cache-filling query never gets
        // a reply.
        RecordingHandle fresher = new RecordingHandle(new ReaderStandIn().handle(), 2, (byte) 0x0E);
        assertTrue(fresh.connect(fresher));
        // The timeout is set only after connect, so the handshake still ran under the earlier
        // timeout.
        fresh.setTimeout(0);
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // Both callbacks feed one queue, so any answer at all, success or error, would show up.
        fresh.startWeakTagInventory(3000, 50, answers::add, answers::add);
        Object answer = answers.poll(5, TimeUnit.SECONDS);
        // Disconnecting before the assertions cleans this reader up even when one of them fails.
        fresh.disconnect();
        assertNull(answer);
        // After five seconds with no answer and no 0x53 on the link, the start is shown to be
        // stuck on the missing reply, without ever beginning its loop.
        assertFalse(fresher.delivered(0x53));
    }

    @Test
    public void unansweredCommandFailsAfterTheTimeout() {
        // Command 0x08 is dropped, and getQ fails below, which shows that getQ waits on that
        // reply.
        connect(new ReaderStandIn(), (byte) 0x08);
        reader.setTimeout(300);
        Failure failure = Await.failure(reader::getQ);
        // 0x0BBB is the code the reader gives a command whose reply did not come within the
        // timeout.
        assertEquals(0x0BBB, failure.getErrorCode());
        // The queue moves on to the next command.
        assertNotNull(Await.success(reader::getQuery));
    }

    @Test
    public void loopedInventoryRefusesFirmwareBefore_1_70_13() {
        connect(new ReaderStandIn("1.70.12"));
        // Asking for the version first makes sure the reader holds 1.70.12 when the looped start
        // is checked.
        Await.success(reader::getVersion);
        Failure failure = Await.failure((ok, err) -> reader.startWeakTagInventory(3000, 50, ok, err));
        // The start is refused with 3004 before anything is sent, so command 0x53 never reaches
        // the link.
        assertEquals(3004, failure.getErrorCode());
        assertFalse(link.delivered(0x53));
    }

    @Test
    public void disconnectDuringAnInventorySendsItsStop() throws Exception {
        // A few rounds, as a lost stop depends on thread timing.
        for (int round = 0; round < 10; round++) {
            // Each round reconnects to a new ReaderStandIn through a new link, so a delivered stop
            // can only come from that round.
            connect(new ReaderStandIn());
            Await.success(reader::startInventory);
            nextTag();

            reader.disconnect();
            // The 50 ms pause lets the stop command 0x21, sent as part of disconnect, reach the
            // link before the check.
            Thread.sleep(50);
            assertTrue("round " + round, link.delivered(0x21));
            assertFalse(reader.isConnected());
            assertFalse(reader.isReading());
        }
    }

    /** A link that opens and takes every byte, but whose far end never answers. */
    private static class SilentHandle implements ConnectHandle {
        /**
         * Frames collect in a list the test owns, so the handshake frame can be checked after
         * connect fails.
         */
        private final List<byte[]> sent;

        SilentHandle(List<byte[]> sent) {
            this.sent = sent;
        }

        /**
         * connect and isConnected always report success, so only the missing reply can make the
         * handshake fail.
         */
        @Override public boolean connect() { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public void send(byte[] data) { sent.add(data); }
        /**
         * The receive consumer is discarded, so no byte ever reaches the reader.
         */
        @Override public void onReceive(Consumer<byte[]> receive) { }
        @Override public void disconnect() { }
    }
}
