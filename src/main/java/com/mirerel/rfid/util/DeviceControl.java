/*
 * Switches the reader module's power on handhelds that feed it from GPIO pins. Each power type
 * names the control file of the pins' driver; powering on or off writes each pin number with its
 * new level to that file.
 */
package com.mirerel.rfid.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceControl {

    /**
     * The expansion board's GPIO driver; every other type uses the main board's.
     */
    private static final String EXPAND_FILE = "/sys/class/misc/aw9523/gpio";
    private static final String MAIN_FILE = "/sys/class/misc/mtgpio/pin";

    private final File controlFile;
    private final int[] gpios;

    /**
     * @throws IOException when this device has no control file for the power type.
     */
    public DeviceControl(String powerType, int[] gpios) throws IOException {
        controlFile = new File("EXPAND".equals(powerType) ? EXPAND_FILE : MAIN_FILE);
        if (!controlFile.exists()) {
            throw new IOException("No power control file " + controlFile + " for " + powerType);
        }
        this.gpios = gpios;
    }

    public void PowerOnDevice() throws IOException {
        setLevel(1);
    }

    public void PowerOffDevice() throws IOException {
        setLevel(0);
    }

    /**
     * Writes one command a pin, for example "-wdout165 1" to drive pin 165 high.
     */
    private void setLevel(int level) throws IOException {
        for (int gpio : gpios) {
            try (FileWriter writer = new FileWriter(controlFile)) {
                writer.write("-wdout" + gpio + " " + level);
            }
        }
    }
}
