/*
 * Checks that on the HD01 model PowerManager switches the module from UHFService.getInstance on
 * and off. It also checks that MonitorService powers the module on when created and follows the
 * screen's on and off state while alive. Finally it checks that MonitorService powers the module
 * down and shuts its executor when destroyed, after which screen changes no longer matter.
 * awaitPower polls because the service sees screen changes on its own thread.
 */
package com.mirerel.rfid.process;

import android.content.Context;

import com.mirerel.rfid.service.MonitorService;
import com.seuic.uhf.UHFService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PowerManagerTest {

    private final UHFService module = UHFService.getInstance();

    private void awaitPower(boolean on) throws InterruptedException {
        // Polls up to 40 times at 100 ms each, about 4 seconds, then asserts so that a power state
        // that never came shows up as a failure.
        for (int i = 0; i < 40 && module.isPowerOn() != on; i++) Thread.sleep(100);
        assertTrue(module.isPowerOn() == on);
    }

    @Test
    public void hd01ModulePowerFollowsTheScreen() throws Exception {
        // Build.MODEL is read when PowerManager is first used.
        ShadowBuild.setModel("HD01");
        PowerManager.powerOn();
        assertTrue(module.isPowerOn());
        PowerManager.powerOff();
        assertFalse(module.isPowerOn());

        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class).create();
        // Creating the service alone powers the module on, without waiting for any screen change.
        assertTrue(module.isPowerOn());
        Thread.sleep(500); // the service's first look at the screen
        android.os.PowerManager screen = (android.os.PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        shadowOf(screen).setIsScreenOn(false);
        awaitPower(false);
        shadowOf(screen).setIsScreenOn(true);
        awaitPower(true);

        service.destroy();
        assertFalse(module.isPowerOn());
        // The service's private executor, the field named service, must be shut down on destroy.
        // That is what stops it from watching the screen afterwards.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(service.get(), "service")).isShutdown());
        // Gone, the service no longer follows the screen.
        shadowOf(screen).setIsScreenOn(false);
        Thread.sleep(500);
        shadowOf(screen).setIsScreenOn(true);
        // After a second of screen on, the module is still off, which proves that nothing acted on
        // the change.
        Thread.sleep(1000);
        assertFalse(module.isPowerOn());
    }
}
