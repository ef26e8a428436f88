/*
 * Measures the TCP connect time to one server and folds it into the latency cache that
 * ServerPinger reads. ServerPinger.pingAll runs one task per profile on its thread pool. Each task
 * resolves the host through DnsResolver and times a socket connect. On success it resets the
 * host's failure count, stores the raw time under the "_origin" key, and stores a compressed,
 * smoothed value under the main key. On failure it raises the failure count and doubles or
 * invalidates the stored value. Nothing is done while VpnService.isRunning is true.
 */
package app.guard;

import android.content.SharedPreferences;

import com.github.shadowsocks.bg.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

import app.config.AnalyticsLogger;
import app.device.DeviceInfo;
import app.dns.DnsResolver;
import app.json.FileLogger;
import app.lifecycle.AppContext;
import model.ServerConfig;
import settings.Settings2;

public final class PingTask implements Runnable {

    public final ServerConfig config;

    public PingTask(ServerConfig config) {
        this.config = config;
    }

    @Override
    public final void run() {
        Socket socket = null;
        if (!VpnService.isRunning) {
            ServerPinger serverPinger = ServerPinger.INSTANCE;
            ServerConfig p = this.config;
            String resolveHost = DnsResolver.instance.resolveHost(p);
            try {
                long currentTimeMillis = System.currentTimeMillis();
                socket = new Socket();
                // The read timeout and the connect timeout are both 3000 ms; a connect that takes
                // longer throws and takes the failure path.
                socket.setSoTimeout(3000);
                // kcp servers are probed on a fixed port
                socket.connect(new InetSocketAddress(resolveHost, Objects.equals(p.plugin, "kcp") ? 31676 : p.port), 3000);
                socket.close();
                Settings2.INSTANCE.setFailedCount(resolveHost, 0L);
                // The measured time covers creating, connecting and closing the socket, in
                // milliseconds.
                long latency = System.currentTimeMillis() - currentTimeMillis;
                AppContext.Companion context = AppContext.Companion;
                context.getPreferences().edit().putLong(serverPinger.cacheKey(p) + "_origin", latency).apply();
                // Example: 800 ms becomes 800/20+200 = 240 on a non-VIP server and 800/10+100 =
                // 180 on a VIP server. Values of 200 or less, and values above 1500, are kept as
                // measured.
                if (201L <= latency && 1500L >= latency) {
                    latency = p.vip > 0 ? (latency / 10) + 100 : (latency / 20) + 200;
                }
                SharedPreferences.Editor edit = context.getPreferences().edit();
                String cacheKey = serverPinger.cacheKey(p);
                long previousLatency = context.getPreferences().getLong(serverPinger.cacheKey(p), 0);
                // Example: a stored 300 and a new 240 give 225+60 = 285. A stored value of 20 or
                // less, including -1, is replaced outright, and so is any new value under 200.
                if (previousLatency > 20 && latency >= 200) {
                    // smooth the new value with the stored one
                    latency = ((previousLatency * 3) / 4) + (latency / 4);
                }
                edit.putLong(cacheKey, latency).apply();
                // The level in this event is computed from the value just written.
                AnalyticsLogger.instance.logEventWithValue("enabled_server", DeviceInfo.INSTANCE.getSimCountry() + "_" + resolveHost + "_" + serverPinger.getLevel(p));
            } catch (Exception unused) {
                Settings2 settings2 = Settings2.INSTANCE;
                AppContext.Companion context = AppContext.Companion;
                SharedPreferences sharedPreferences = context.getPreferences();
                long failedCount = sharedPreferences.getLong("_failed_count" + resolveHost, 0L);
                settings2.setFailedCount(resolveHost, failedCount + 1);
                // The check uses the count from before the increment, so the event fires only once
                // five failures are already recorded.
                if (failedCount >= 5) {
                    AnalyticsLogger.instance.logEventWithValue("disabled_server_plus", DeviceInfo.INSTANCE.getSimCountry() + "_" + resolveHost);
                }
                SharedPreferences.Editor edit = context.getPreferences().edit();
                String cacheKey = serverPinger.cacheKey(p);
                // getLatency adds server.extraScore, so the doubled value includes it. Example:
                // 300 becomes 600 and 900 becomes 1800, while 1500 or more, 0, or -1 becomes -1.
                long previousLatency = serverPinger.getLatency(p, false);
                // a failed ping doubles the stored latency, or marks the server unreachable
                edit.putLong(cacheKey, (1 <= previousLatency && 1500 > previousLatency) ? (previousLatency * 2L) : -1L).apply();
            } finally {
                // Runs on both paths. On success the socket was already closed, and closing a
                // closed Socket has no effect.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        FileLogger.INSTANCE.logExceptionWithTag("KTIO", e);
                    }
                }
            }
        }
    }
}
