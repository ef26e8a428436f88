/*
 * Checks that a reload broadcast delivered while the VPN is connected makes the service pass
 * through Stopping, Connecting and Connected, in that order. The driver's recorder collects the
 * states reported to the connected listener. Its list is cleared after the first connect, so only
 * the reload's transitions remain to be compared.
 */
package com.quamevel.vpn;

import static com.github.shadowsocks.bg.BaseService.State.Connected;
import static com.github.shadowsocks.bg.BaseService.State.Connecting;
import static com.github.shadowsocks.bg.BaseService.State.Stopping;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.github.shadowsocks.Core;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.VpnServiceDriver;
import com.github.shadowsocks.bg.BaseService;

@RunWith(RobolectricTestRunner.class)
public class KTReloadReceiverTest {
    @Test
    public void theReloadBroadcastRestartsARunningVpn() throws Exception {
        VpnServiceDriver.select("Tokyo 1");
        VpnServiceDriver driver = new VpnServiceDriver();
        VpnServiceDriver.Recorder main = driver.connect();
        Core.startService();
        driver.run();
        main.states.clear();

        new KTReloadReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // The receiver hands the reload to the app's executor.
        for (long end = System.currentTimeMillis() + 10_000; main.states.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            driver.run();
        }
        assertEquals(Arrays.asList(Stopping, Connecting, Connected), main.states);
    }
}
