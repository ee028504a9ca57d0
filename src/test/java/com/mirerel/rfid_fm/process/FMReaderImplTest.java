/*
 * Drives FMReaderImpl through the Reader interface against FMReaderStandIn, mostly over its
 * in-process handle, and uses Await to turn each callback pair into a blocking result. Inventory
 * reports arrive through a callback into a queue that the tests poll with a timeout. Some tests
 * wrap the handle in RecordingHandle, with the command byte at index 6, to see which frames
 * reached the reader side or to drop chosen commands. tearDown disconnects, puts the timeout back
 * to 1000 ms and clears the raw-data and status callbacks after every test.
 */
package com.mirerel.rfid_fm.process;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.bean.config.CmdStatus;
import com.mirerel.rfid.bean.config.Error;
import com.mirerel.rfid.bean.config.LockType;
import com.mirerel.rfid.bean.config.MemBank;
import com.mirerel.rfid.bean.config.PasswordType;
import com.mirerel.rfid.bean.config.Region;
import com.mirerel.rfid.bean.config.Select;
import com.mirerel.rfid.bean.config.Session;
import com.mirerel.rfid.bean.config.Target;
import com.mirerel.rfid.bean.receive.Antenna;
import com.mirerel.rfid.bean.receive.InventoryTag;
import com.mirerel.rfid.bean.receive.Query;
import com.mirerel.rfid.bean.receive.ReadTag;
import com.mirerel.rfid.bean.send.AntConfig;
import com.mirerel.rfid.bean.send.LockConfig;
import com.mirerel.rfid.bean.send.QueryConfig;
import com.mirerel.rfid.bean.send.ReadConfig;
import com.mirerel.rfid.bean.send.SelectConfig;
import com.mirerel.rfid.bean.send.WriteConfig;
import com.mirerel.rfid.communication.ConnectHandle;
import com.mirerel.rfid_fm.bean.send.FMLockConfig;
import com.mirerel.testing.Await;
import com.mirerel.testing.RecordingHandle;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FMReaderStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FMReaderImplTest {

    /** The tag rfid_fm.Main selects, and the start of the other two tags' EPCs. */
    private static final String MAIN_EPC = "12346F120000000228CB438D12345678", EPC = "E28011700000020A1B2C3DF";

    private final Reader reader = FMReaderImpl.create();
    /**
     * Filled by the inventory callback on the reader's threads. Tests poll it with a timeout so a
     * missing report fails the test instead of hanging it.
     */
    private final BlockingQueue<InventoryTag> tags = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        reader.disconnect();
        // Some tests lower the timeout to 200 or 300 ms, so it is restored here.
        reader.setTimeout(1000);
        reader.setOriginalDataCallback(null, null);
        reader.setCommandStatusCallback(null);
    }

    private void connect() {
        // The inventory callback is registered before connecting, so reports that arrive right
        // after startInventory are not missed.
        reader.setInventoryCallback(tags::add);
        // Each call builds a new FMReaderStandIn, so tag memory, locks and kills start fresh in
        // every test.
        assertTrue(reader.connect(new FMReaderStandIn().handle()));
    }

    private ReadTag read(MemBank bank, int word, int count, String password) {
        // Await.success fails the test on a Failure, or when no answer comes within 5 s.
        return Await.success((ok, err) -> reader.readTag(new ReadConfig.Builder().setMemBank(bank).setWordAddress(word).setWordLength(count).setPassword(password).build(), ok, err));
    }

    @Test
    public void connectReadsTheAntennaParameters() {
        connect();
        assertTrue(reader.isConnected());
        Antenna antenna = Await.success(reader::getOutputPower);
        // All five fields are compared as one list, so a mismatch shows every value at once.
        assertEquals(Arrays.asList(0, 3000, 200, 1, true), Arrays.asList(antenna.getAntId(), antenna.getPower(), antenna.getDwellTime(), antenna.getCycles(), antenna.isEnable()));
    }

    @Test
    public void inventoryReportsTagsUntilStopped() throws Exception {
        connect();
        Await.ok(reader::startInventory);
        // Waits at most 3 s. A null result means no report arrived, which assertNotNull then
        // catches.
        InventoryTag tag = tags.poll(3, TimeUnit.SECONDS);
        assertNotNull(tag);
        // Any tag may be reported first, so the EPC is either MAIN_EPC or begins with the shared
        // prefix.
        assertTrue(tag.getEpc(), tag.getEpc().equals(MAIN_EPC) || tag.getEpc().startsWith(EPC));
        assertEquals(1, tag.getAnt());
        assertTrue(reader.isReading());
        Await.ok(reader::stopInventory);
        assertFalse(reader.isReading());
    }

    @Test
    public void antennaConfigAndOutputPower() {
        connect();
        Await.ok((ok, err) -> reader.setOutputPower(2500, ok, err));
        assertEquals(2500, Await.success(reader::getOutputPower).getPower());

        // Antenna 2 is written here and then read back by its ID, so the read shows the stored
        // settings, not just the request.
        Await.ok((ok, err) -> reader.setAntConfig(new AntConfig.Builder().setAntId(2).setPower(2000).setDwellTime(500).setCycles(3).build(), ok, err));
        Antenna antenna = Await.success((ok, err) -> reader.getAntConfig(2, ok, err));
        assertEquals(Arrays.asList(2, 2000, 500, 3, true), Arrays.asList(antenna.getAntId(), antenna.getPower(), antenna.getDwellTime(), antenna.getCycles(), antenna.isEnable()));
    }

    @Test
    public void queryAndRegion() {
        connect();
        Await.ok((ok, err) -> reader.setQuery(new QueryConfig.Builder().setSession(Session.S2).setTarget(Target.B).build(), ok, err));
        Query query = Await.success(reader::getQuery);
        assertEquals(Arrays.asList(Session.S2, Target.B), Arrays.asList(query.getSession(), query.getTarget()));

        Await.ok((ok, err) -> reader.setRegion(Region.FREQ_ETSI, ok, err));
        assertEquals(Region.FREQ_ETSI, Await.success(reader::getRegion).getRegion());
        // The region set above must come back both from getRegion and from the Region field of
        // getFrequency.
        assertEquals(Region.FREQ_ETSI, Await.success(reader::getFrequency).getRegion());
    }

    @Test
    public void tagAccess() {
        connect();
        // Select the second tag, write its user memory and read it back.
        Await.ok((ok, err) -> reader.selectTag(new SelectConfig.Builder().setData(EPC + "2").build(), ok, err));
        // No password is set, so the write goes to the tag selected just before.
        Await.ok((ok, err) -> reader.writeTag(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordAddress(0).setWordLength(2).setData("CAFEBABE").build(), ok, err));
        ReadTag user = read(MemBank.USER, 0, 2, "00000000");
        // "CAFEBABE" is 8 hex digits, which is 4 bytes or 2 words, so the data length is 4.
        assertEquals(Arrays.asList("CAFEBABE", 4), Arrays.asList(user.getData(), user.getDataLength()));
        // The EPC is read from word 2 for 6 words: 6 × 4 = 24 hex digits, which is the
        // 23-character prefix plus "2".
        assertEquals(EPC + "2", read(MemBank.EPC, 2, 6, "00000000").getData());

        // A permanently locked bank refuses writes; the code is the type 2 packet's first byte.
        Await.ok((ok, err) -> reader.lockTag(new LockConfig.Builder().setMemBank(MemBank.USER).setLockType(LockType.PERMANENT_LOCK).build(), ok, err));
        // The word address is left at the builder's default, and one word of zeros is written.
        assertEquals(0x24, Await.failure((ok, err) -> reader.writeTag(new WriteConfig.Builder().setMemBank(MemBank.USER).setWordLength(1).setData("0000").build(), ok, err)).getErrorCode());

        // Killed, the tag no longer answers: a read then finds no tag.
        Await.ok((ok, err) -> reader.killTag("11112222", ok, err));
        assertEquals(404, Await.failure((ok, err) -> reader.readTag(new ReadConfig.Builder().build(), ok, err)).getErrorCode());

        // Select mode clears the selection, so the first tag answers again.
        Await.ok((ok, err) -> reader.setSelectMode(Select.SELECT_ALL, ok, err));
        // MAIN_EPC has 32 hex digits, so 8 words are read from word 2.
        assertEquals(MAIN_EPC, read(MemBank.EPC, 2, 8, "00000000").getData());
    }

    @Test
    public void rawDataAndCommandStatusCallbacks() throws Exception {
        // These lists are copy-on-write because the callbacks add to them from the reader's
        // threads while the test reads them.
        List<byte[]> sent = new CopyOnWriteArrayList<>();
        List<byte[]> received = new CopyOnWriteArrayList<>();
        List<CmdStatus> statuses = new CopyOnWriteArrayList<>();
        // Both callbacks are set before connecting, so the frames of the handshake are recorded as
        // well.
        reader.setOriginalDataCallback(sent::add, received::add);
        reader.setCommandStatusCallback(statuses::add);
        connect();
        Await.success(reader::getRegion);
        // Gives the raw-data and status callbacks time to record before the lists are checked.
        Thread.sleep(100);

        // Byte 0 is the 0x02 header and byte 6 the command, the same index RecordingHandle is
        // given.
        assertTrue(sent.stream().anyMatch(frame -> frame[0] == 0x02 && frame[6] == 0x5C));
        assertTrue(received.stream().anyMatch(frame -> frame[0] == 0x02 && frame[6] == 0x5C));
        // A status of 0 for the same command must have been reported through the status callback.
        assertTrue(statuses.stream().anyMatch(status -> status.getCmd() == 0x5C && status.getStatus() == 0));
    }

    @Test
    public void disconnectDuringAnInventorySendsItsStop() throws Exception {
        reader.setInventoryCallback(tags::add);
        // A few rounds, as a lost stop depends on thread timing.
        for (int round = 0; round < 10; round++) {
            // No commands are dropped; the RecordingHandle only records each frame that reaches
            // the new FMReaderStandIn.
            RecordingHandle link = new RecordingHandle(new FMReaderStandIn().handle(), 6);
            assertTrue(reader.connect(link));
            Await.ok(reader::startInventory);
            // The test waits for a tag before disconnecting, so the inventory is surely running
            // when the link goes.
            assertNotNull(tags.poll(3, TimeUnit.SECONDS));

            // RecordingHandle.send skips frames once the far handle is disconnected, so the stop
            // is seen only if it goes out before the link closes.
            reader.disconnect();
            Thread.sleep(50);
            // The stop: command 0x12 with state 0x02.
            assertTrue("round " + round, link.frames().stream().anyMatch(frame -> frame[6] == 0x12 && frame[8] == 0x02));
            assertFalse(reader.isReading());
        }
    }

    @Test
    public void connectFailsWithoutAnAnswer() {
        // A 300 ms timeout keeps the failed handshake short.
        reader.setTimeout(300);
        // This handle claims to be connected but never delivers an answer, so connect can only
        // give up on the timeout.
        assertFalse(reader.connect(new ConnectHandle() {
            @Override public boolean connect() { return true; }
            @Override public boolean isConnected() { return true; }
            @Override public void send(byte[] data) { }
            @Override public void onReceive(Consumer<byte[]> receive) { }
            @Override public void disconnect() { }
        }));
        assertFalse(reader.isConnected());
    }

    @Test
    public void commandBeforeConnectIsRefused() {
        // Refused at once with the local code; a request that went out would time out instead.
        assertEquals(Error.UNKNOWN, Await.failure((ok, err) -> reader.startInventory(ok, err)).getErrorCode());
    }

    @Test
    public void antennaQueriesLeftUnansweredDoNotShiftLaterOnes() {
        // RecordingHandle holds this same array, so changing its element changes which command is
        // dropped while connected.
        byte[] dropped = {0};
        assertTrue(reader.connect(new RecordingHandle(new FMReaderStandIn().handle(), 6, dropped)));
        // One antenna query times out.
        dropped[0] = 0x58;
        // With a 200 ms timeout, the dropped query fails quickly.
        reader.setTimeout(200);
        // This is the failure reported when the answer times out.
        assertEquals(3003, Await.failure((ok, err) -> reader.getAntConfig(2, ok, err)).getErrorCode());
        dropped[0] = 0;
        // The following query must get its own answer, not one meant for the antenna query that
        // timed out.
        assertNotNull(Await.<Query>success(reader::getQuery).getSession());

        // Another is still waiting when the link goes.
        dropped[0] = 0x58;
        // With null callbacks, the request stays pending while disconnect runs.
        reader.getAntConfig(3, null, null);
        reader.disconnect();
        // A fresh handle and FMReaderStandIn are used; the pending query from the old link must
        // not take the next answer.
        connect();
        assertNotNull(Await.<Query>success(reader::getQuery).getSession());
    }

    @Test
    public void lockPayloadIsTheSameFromTheBuilderAndFromLockConfig() {
        LockConfig config = new LockConfig.Builder().setMemBank(MemBank.RESERVED).setPasswordType(PasswordType.KILL).setLockType(LockType.LOCK).build();
        FMLockConfig built = new FMLockConfig.Builder().setMemBank(MemBank.RESERVED).setPasswordType(PasswordType.KILL).setLockType(LockType.LOCK).build();
        // Converting a LockConfig into an FMLockConfig must give the same payload bytes as
        // building one with the same bank, password type and lock type.
        assertArrayEquals(new FMLockConfig(config).getData(), built.getData());
    }
}
