/*
 * Runs Main end to end over a virtual serial port named COM51 that FMReaderStandIn serves, with
 * standard output and error captured in buffers, then checks the printed connect message, the
 * repeated command 86 success and the command 23 failure, and that no exception text reached the
 * error stream.
 */
package com.mirerel.rfid_fm;

import com.mirerel.rfid_fm.process.FMReaderImpl;
import com.mirerel.testing.VirtualPort;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.FMReaderStandIn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main against the FM reader stand-in on the virtual port /dev/COM51, as the README runs it. */
public class MainTest {

    @Test
    public void mainPrintsTheHandshakeSelectAndKillResults() throws Exception {
        // Keep the console streams so the finally block can restore them; without that, later
        // tests would print into these buffers.
        PrintStream console = System.out, errors = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        try (VirtualPort port = new VirtualPort("COM51", new FMReaderStandIn())) {
            System.setOut(new PrintStream(out, true));
            System.setErr(new PrintStream(err, true));
            Main.main(new String[0]);
            // Main can return before its asynchronous answers are printed, so wait up to 50 × 100
            // ms = 5 s for the command 23 failure text.
            for (int i = 0; i < 50 && !out.toString().contains("Failure{cmd=23"); i++) Thread.sleep(100);
        } finally {
            System.setOut(console);
            System.setErr(errors);
            FMReaderImpl.create().disconnect();
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("connect success"));
        // The first and last indices differ only if the text appears at least twice. A single
        // occurrence gives equal indices, and an absent one gives -1 for both, so either case
        // fails.
        assertTrue(printed, printed.indexOf("Success{cmd=86}") != printed.lastIndexOf("Success{cmd=86}"));
        assertTrue(printed, printed.contains("Failure{cmd=23, errorCode=41}"));
        // The Gen2X calls that follow reach FMReaderImpl's empty methods without an exception.
        assertFalse(err.toString(), err.toString().contains("Exception"));
    }
}
