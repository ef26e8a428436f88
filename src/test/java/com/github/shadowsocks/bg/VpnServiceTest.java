/*
 * Drives VpnService through VpnServiceDriver for a full cycle of connect, traffic report, reload
 * and stop. At each step it compares the states the recorder has seen since the list was last
 * cleared, and finally checks the running flag and the state the bound service reports.
 */
package com.github.shadowsocks.bg;

import static com.github.shadowsocks.bg.BaseService.State.Connected;
import static com.github.shadowsocks.bg.BaseService.State.Connecting;
import static com.github.shadowsocks.bg.BaseService.State.Stopped;
import static com.github.shadowsocks.bg.BaseService.State.Stopping;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.github.shadowsocks.Core;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import testsupport.VpnServiceDriver;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    @Test
    public void connectReportsTrafficStopsAndReloads() {
        VpnServiceDriver.select("Tokyo 1");
        VpnServiceDriver driver = new VpnServiceDriver();
        VpnServiceDriver.Recorder main = driver.connect();

        Core.startService();
        driver.run();
        assertEquals(Arrays.asList(Connecting, Connected), main.states);
        // Index 1 is the name delivered together with the Connected state.
        assertEquals("Tokyo 1", main.names.get(1));
        assertTrue(VpnService.isRunning);

        ShadowTrafficStats.setTotalTxBytes(3000);
        // One second on the looper clock gives one traffic tick, and 3000 bytes sent over that
        // second is a rate of 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, main.traffic.size());
        assertEquals(3000, main.traffic.get(0).txRate);

        // Clearing the list first keeps the earlier connect states out of the comparison for
        // reload.
        main.states.clear();
        Core.reloadService();
        driver.run();
        assertEquals(Arrays.asList(Stopping, Connecting, Connected), main.states);

        main.states.clear();
        Core.stopService();
        driver.run();
        assertEquals(Arrays.asList(Stopping, Stopped), main.states);
        assertFalse(VpnService.isRunning);
        // The bound service reports its state as the enum's ordinal.
        assertEquals(Stopped.ordinal(), main.connection.service.getState());
    }
}
