/*
 * Switches the POGO pin supply of handhelds whose reader module is powered through it.
 */
package com.mirerel.rfid.util;

import java.io.FileWriter;
import java.io.IOException;

public class OtgUtils {

    private static final String POGO_PIN_FILE = "/sys/kernel/kobject_pogo_otg/pogo_otg_enable";

    private OtgUtils() {
    }

    /**
     * Writes 1 to enable the supply and 0 to disable it.
     *
     * @throws IOException when the control file is missing or cannot be written.
     */
    public static void setPOGOPINEnable(boolean enable) throws IOException {
        try (FileWriter writer = new FileWriter(POGO_PIN_FILE)) {
            writer.write(enable ? "1" : "0");
        }
    }
}
