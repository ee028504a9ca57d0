/*
 * Switches power to the reader hardware in one of three ways, picked once from the device model
 * name. The static initializer sets at most one of them: a UHFService instance, a DeviceControl
 * built with model-specific arguments, or the isSpd flag. powerOn and powerOff act on whichever
 * one is set, and do nothing on other models. init only starts MonitorService, which drives these
 * calls.
 */
package com.mirerel.rfid.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.mirerel.rfid.service.MonitorService;
import com.mirerel.rfid.util.DeviceControl;
import com.mirerel.rfid.util.OtgUtils;
import com.seuic.uhf.UHFService;

import java.io.IOException;

public class PowerManager {
    static DeviceControl control;
    static UHFService mDevice;
    /**
     * Set only on DT50 models, where power goes through OtgUtils.
     */
    static boolean isSpd = false;

    static {
        // If the DeviceControl constructor throws IOException, the error is only printed and
        // control stays null, so powerOn and powerOff skip it.
        try {
            // The first matching substring wins, so a model name containing both "HD01" and "HD02"
            // gets UHFService.
            if (Build.MODEL.contains("HD01") || Build.MODEL.contains("UTouch")) {
                mDevice = UHFService.getInstance();
            } else if (Build.MODEL.contains("HD02")) {
                control = new DeviceControl("EXPAND", new int[]{9, 14});
            } else if (Build.MODEL.contains("ST55RT") || Build.MODEL.contains("HD06")) {
                control = new DeviceControl("NEW_MAIN_FG", new int[]{165});
            } else if (Build.MODEL.contains("DT50")) {
                isSpd = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void init(Activity context) {
        context.startService(new Intent(context, MonitorService.class));

    }

    public static void powerOn() {
        // Any exception is printed and swallowed, so callers never learn that the power switch
        // failed.
        try {

            if (mDevice != null) {
                // Code 51 here and 50 in powerOff are the only difference between the two
                // UHFService calls.
                mDevice.IOControl(51, null, 0, new byte[1], 0, 0);
            }
            if (control != null) {
                control.PowerOnDevice();
            }
            if (isSpd) {
                OtgUtils.setPOGOPINEnable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void powerOff() {
        try {
            if (mDevice != null) {
                mDevice.IOControl(50, null, 0, new byte[1], 0, 0);
            }
            if (control != null) {
                control.PowerOffDevice();
            }
            if (isSpd) {
                OtgUtils.setPOGOPINEnable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
