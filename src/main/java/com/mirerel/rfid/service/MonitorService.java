/*
 * Keeps the reader powered while the screen is on, and cuts power shortly after the screen goes
 * off unless a read is running. onCreate powers on at once and polls the screen every 250 ms on a
 * three-thread scheduler. The poll compares the screen state with the last one stored in status
 * and acts only when it changes. When the screen goes off, a 500 ms delayed task checks status
 * again before powering off. onDestroy, which also follows from onTaskRemoved, stops all tasks and
 * powers off.
 */
package com.mirerel.rfid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.mirerel.rfid.process.ReaderImpl;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MonitorService extends Service{
    ScheduledExecutorService service = Executors.newScheduledThreadPool(3);

    /**
     * The first poll only records the screen state, so startup causes no extra power switch.
     */
    boolean firstRun = true;
    volatile boolean isAlive = true;
    /**
     * Written by the poll and read by the delayed task, both on pool threads.
     */
    boolean status;
    PowerManager powerManager;
    @Override
    public void onCreate() {
        super.onCreate();
        com.mirerel.rfid.process.PowerManager.powerOn();
        powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // Example: the screen goes off at a tick, status becomes false, and the check runs 500 ms
        // later; if the screen came back on in between, status is true again and power stays on.
        service.scheduleAtFixedRate(() -> {
            // onDestroy clears isAlive: a destroyed service leaves the power alone.
            if (!isAlive) return;
            boolean screenOn = powerManager.isScreenOn();
            if (firstRun) {
                firstRun = false;
                status = screenOn;
            } else {
                if (screenOn != status) {
                    status = screenOn;
                    if (screenOn) {
                        if (!ReaderImpl.create().isReading()) {
                            com.mirerel.rfid.process.PowerManager.powerOn();
                        }
                    } else {
                        // power off only if the screen is still off after the delay and no reading runs
                        service.schedule(() -> {
                                if (!status) {
                                    if (!ReaderImpl.create().isReading()) {
                                        com.mirerel.rfid.process.PowerManager.powerOff();
                                    }
                                }
                            },500, TimeUnit.MILLISECONDS);
                    }
                }
            }
        },0,250,TimeUnit.MILLISECONDS);

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, which runs onDestroy and powers off.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        // The polling and any pending power-off end with the service.
        service.shutdownNow();
        // Unlike the delayed check, this power-off does not consult isReading.
        com.mirerel.rfid.process.PowerManager.powerOff();
        super.onDestroy();
    }


}
