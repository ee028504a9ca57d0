package com.mirerel.connect.port;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.process.ReaderImpl;
import com.mirerel.testing.Await;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import standin.ReaderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Needs socat and root: the reader stand-in serves the far end of the virtual port /dev/COM61. */
public class SerialPortHandleTest {

    private static Process socat;

    @BeforeClass
    public static void makeVirtualPort() throws Exception {
        socat = new ProcessBuilder("socat", "pty,link=/dev/COM61,raw,echo=0", "pty,link=/tmp/COM61-reader,raw,echo=0").inheritIO().start();
        for (int i = 0; i < 50 && !(new File("/dev/COM61").exists() && new File("/tmp/COM61-reader").exists()); i++) Thread.sleep(100);
        Thread standIn = new Thread(() -> new ReaderStandIn().serve("/tmp/COM61-reader"));
        standIn.setDaemon(true);
        standIn.start();
    }

    @AfterClass
    public static void removeVirtualPort() {
        ReaderImpl.create().disconnect();
        socat.destroy();
    }

    @Test
    public void readerConnectsOverTheSerialPort() {
        Reader reader = ReaderImpl.create();
        assertTrue(reader.connect(new SerialPortHandle("COM61", 115200)));
        assertEquals("1.70.13", Await.success(reader::getVersion).getSoftwareVersion());
        reader.disconnect();
        assertFalse(reader.isConnected());
    }

    @Test
    public void unknownPortGivesFalse() {
        assertFalse(new SerialPortHandle("COM6199", 115200).connect());
    }
}
