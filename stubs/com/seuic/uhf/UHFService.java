/*
 * Stand-in for the handheld maker's UHF SDK (HD01 and UTouch handhelds), which no registry serves.
 * It holds only what PowerManager calls: the shared instance and IOControl, whose code 51 switches
 * the reader module's power on and code 50 off. It keeps that power state instead of driving a
 * module.
 */
package com.seuic.uhf;

public class UHFService {

    private static final int POWER_ON = 51;
    private static final int POWER_OFF = 50;

    private static UHFService instance;

    private boolean powerOn;

    private UHFService() {
    }

    public static synchronized UHFService getInstance() {
        if (instance == null) {
            instance = new UHFService();
        }
        return instance;
    }

    /**
     * @return 0 when the code is known, -1 otherwise; the buffers are not used by the power codes.
     */
    public int IOControl(int code, byte[] in, int inLength, byte[] out, int outLength, int flags) {
        if (code == POWER_ON || code == POWER_OFF) {
            powerOn = code == POWER_ON;
            return 0;
        }
        return -1;
    }

    public boolean isPowerOn() {
        return powerOn;
    }
}
