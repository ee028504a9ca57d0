/*
 * Holds three version strings from a reply on top of the Success command byte. Each stays null
 * until it is set, and the setters accept any string without checking its form. toString prints
 * the values without quotes and shows null for any that is missing.
 */
package com.mirerel.rfid.bean.receive;

/**
 * Firmware, hardware and software versions, each as "major.minor.patch".
 */
public class Version extends Success {
    private String firmwareVersion;
    private String hardwareVersion;
    private String softwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    @Override
    public String toString() {
        return "Version{" +
                "firmwareVersion=" + firmwareVersion +
                ", hardwareVersion=" + hardwareVersion +
                ", softwareVersion=" + softwareVersion +
                '}';
    }
}
