/*
 * Connects the reader from ReaderImpl.create through SerialPortHandle to the virtual port COM61,
 * which ReaderStandIn answers, and reads its version. A second test checks that a port name with
 * nothing behind it fails to connect.
 */
package com.mirerel.connect.port;

import com.mirerel.rfid.Reader;
import com.mirerel.rfid.process.ReaderImpl;
import com.mirerel.testing.Await;
import com.mirerel.testing.VirtualPort;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ReaderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reader stand-in serves the far end of the virtual port /dev/COM61. */
public class SerialPortHandleTest {

    private static VirtualPort port;

    @BeforeClass
    public static void makeVirtualPort() throws Exception {
        port = new VirtualPort("COM61", new ReaderStandIn());
    }

    @AfterClass
    public static void removeVirtualPort() {
        // Disconnects the reader before the virtual port closes, in case a test left it connected.
        ReaderImpl.create().disconnect();
        port.close();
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
        // No port of that name exists, so connect returns false instead of throwing.
        assertFalse(new SerialPortHandle("COM6199", 115200).connect());
    }
}
