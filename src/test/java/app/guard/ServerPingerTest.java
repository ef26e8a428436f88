package app.guard;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.dns.ProfileSelector;
import app.lifecycle.AppContext;
import kotlin.jvm.functions.Function0;
import model.ServerConfig;
import testsupport.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerPingerTest {
    @Test
    public void serversArePingedAndRankedGoodGeneralOrBad() throws Exception {
        ServerStandIn.start();
        // No probe runs while connected; an earlier test in this JVM may have left the VPN's flag set.
        com.github.shadowsocks.bg.VpnService.isRunning = false;
        int port = Integer.parseInt(AppContext.domain.substring(AppContext.domain.indexOf(':') + 1));
        // The server stand-in answers a connect; nothing listens on port 1.
        ServerConfig up = server("us", "us1.quamevel.test", port);
        ServerConfig slowed = server("jp", "jp1.quamevel.test", 1);
        ServerConfig down = server("de", "de1.quamevel.test", 1);
        SharedPreferences preferences = AppContext.getPreferences();
        // A failed ping doubles a latency measured before: 150 ms becomes 300.
        preferences.edit().putLong(ServerPinger.INSTANCE.cacheKey(slowed), 150L).apply();

        ServerPinger.INSTANCE.pingAll(new ProfileSelector() {
            @Override
            public Function0<CopyOnWriteArrayList<ServerConfig>> getProfilesSource() {
                return () -> new CopyOnWriteArrayList<>(List.of(up, slowed, down));
            }
        });
        long end = System.currentTimeMillis() + 20_000L;
        // The raw time (_origin) is stored before the ranked latency: wait for both.
        while (System.currentTimeMillis() < end && !(preferences.contains("ping_us_origin") && preferences.contains("ping_us")
                && preferences.getLong("ping_jp", 0L) == 300L && preferences.contains("ping_de"))) {
            Thread.sleep(20);
        }
        assertEquals(ServerPinger.Level.GOOD, ServerPinger.INSTANCE.getLevel(up));
        assertEquals(ServerPinger.Level.GENERAL, ServerPinger.INSTANCE.getLevel(slowed));
        assertEquals(ServerPinger.Level.BAD, ServerPinger.INSTANCE.getLevel(down));
    }

    private static ServerConfig server(String country, String host, int port) {
        ServerConfig server = new ServerConfig();
        server.country = country;
        server.host = host;
        server.port = port;
        server.plugin = "";
        return server;
    }
}
