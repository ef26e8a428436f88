/*
 * Checks that the VPN is stopped once the screen has been off for ten minutes in a row, that
 * turning the screen on earlier cancels the countdown, and that the screen-off service stops
 * ticking once destroyed. Screen changes are sent as broadcasts and time is passed with idleFor on
 * the main looper. VpnServiceDriver selects a server, connects a state recorder and runs the
 * service's pending work.
 */
package com.github.shadowsocks.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.launcher.LauncherIntentFactory;

import com.github.shadowsocks.Core;

import java.time.Duration;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import testsupport.VpnServiceDriver;

@RunWith(RobolectricTestRunner.class)
// VpnScreenMonitor reads System.currentTimeMillis(): instrumented, it follows the looper clock.
@Config(instrumentedPackages = "app.directboot")
public class ScreenOffServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void screen(String action, Duration off) {
        app.sendBroadcast(new Intent(action));
        // Advances the looper clock by off, which runs every delayed task that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(off);
    }

    @Test
    public void freeUsersVpnStopsAfterTenMinutesOfScreenOffAndScreenOnCancels() {
        // What the service notifications open; the app sets it to its launcher activity.
        Core.configureIntent = new LauncherIntentFactory(JvmClassMappingKt.getKotlinClass(Activity.class));
        VpnServiceDriver.select("Seoul 1");
        VpnServiceDriver driver = new VpnServiceDriver();
        // The recorder collects the states the service reports through its connection.
        VpnServiceDriver.Recorder main = driver.connect();
        Core.startService();
        driver.run();

        // Nine minutes off and then five on: the screen-off time never reaches ten minutes, so the
        // VPN keeps running and no other service is started.
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofMinutes(9));
        screen(Intent.ACTION_SCREEN_ON, Duration.ofMinutes(5));
        driver.run();
        assertTrue(VpnService.isRunning);
        assertTrue(driver.otherStarts.isEmpty());

        // 610 s is ten minutes plus ten seconds, enough to trigger the stop.
        screen(Intent.ACTION_SCREEN_OFF, Duration.ofSeconds(610));
        driver.run();
        assertEquals(BaseService.State.Stopped, main.states.get(main.states.size() - 1));
        assertEquals(ScreenOffService.class.getName(), driver.otherStarts.get(0).getComponent().getClassName());
        // Robolectric records the start of ScreenOffService without running it, so the service is
        // built here to check that it posts a foreground notification on create.
        ScreenOffService service = Robolectric.buildService(ScreenOffService.class).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    /** Stopped by another path than the screen coming on, the service ticks no more. */
    @Test
    public void aServiceStoppedFromOutsideStopsTicking() {
        // Creating the service posts its foreground notification. Destroying it and then passing a
        // minute must leave that notification's id unchanged.
        ServiceController<ScreenOffService> controller = Robolectric.buildService(ScreenOffService.class).create();
        int id = shadowOf(controller.get()).getLastForegroundNotificationId();
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(id, shadowOf(controller.get()).getLastForegroundNotificationId());
    }
}
