package com.quamevel.vpn;

import static d.b.a.e.i_2.Connected;
import static d.b.a.e.i_2.Connecting;
import static d.b.a.e.i_2.Stopping;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.github.shadowsocks.Core;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.VpnServiceDriver;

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
