package net.selrelix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import appserver.AppServer;
import kotlin.Unit;
import testsupport.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncTaskTest {
    @Test
    public void clockCheckPassesAgainstTheServerDateAndFailsTenMinutesOff() throws Exception {
        ServerStandIn.start();
        try {
            assertTrue(check());
            // The server's clock ten minutes behind the device's
            AppServer.clockOffset = -10 * 60_000L;
            assertFalse(check());
        } finally {
            AppServer.clockOffset = 0;
        }
    }

    static boolean check() throws InterruptedException {
        AtomicReference<Boolean> inSync = new AtomicReference<>();
        new TimeSyncTask(ok -> { inSync.set((Boolean) ok); return Unit.INSTANCE; }).run();
        return ServerStandIn.await(inSync);
    }
}
