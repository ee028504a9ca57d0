package com.mirerel.rfid.process;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReaderImplTest {

    private final Reader reader = ReaderImpl.create();

    @After
    public void tearDown() {
        reader.disconnect();
        reader.setTimeout(1000);
    }

    @Test
    public void connectFailsWhenTheReaderNeverAnswers() {
        List<byte[]> sent = new CopyOnWriteArrayList<>();
        reader.setTimeout(300);
        long start = System.nanoTime();

        assertFalse(reader.connect(new SilentHandle(sent)));

        assertTrue((System.nanoTime() - start) / 1_000_000 >= 300);
        assertFalse(reader.isConnected());
        // The handshake went out: command 0x00 with its one zero byte.
        assertArrayEquals(new byte[]{0x0A, 0x05, 0x00, 0x00, 0x00, 0x00, 0x05}, sent.get(0));
    }

    /** A link that opens and takes every byte, but whose far end never answers. */
    private static class SilentHandle implements ConnectHandle {
        private final List<byte[]> sent;

        SilentHandle(List<byte[]> sent) {
            this.sent = sent;
        }

        @Override public boolean connect() { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public void send(byte[] data) { sent.add(data); }
        @Override public void onReceive(Consumer<byte[]> receive) { }
        @Override public void disconnect() { }
    }
}
