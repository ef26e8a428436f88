/*
 * Central point for probing server latency and reading it back. pingAll queues one PingTask per
 * profile on a fixed pool of ten threads. The tasks write results into preferences under cacheKey,
 * and getLatency and getLevel read those results back.
 */
package app.guard;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.lifecycle.AppContext;
import app.dns.ProfileSelector;
import model.ServerConfig;

public final class ServerPinger {

    public static final ServerPinger INSTANCE = new ServerPinger();
    /**
     * At most ten probes run at once; further tasks wait in the pool's queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(10);

    public enum Level {
        GOOD,
        GENERAL,
        BAD
    }

    /**
     * Example: 150 is GOOD, 350 is GENERAL and 800 is BAD; -1, the default when nothing is stored,
     * is also BAD.
     */
    public final Level getLevel(ServerConfig server) {
        long latency = getLatency(server, false);
        return latency < 0 ? Level.BAD :
                latency <= 200 ? Level.GOOD :
                        latency <= 500 ? Level.GENERAL : Level.BAD;
    }

    public final void pingAll(final ProfileSelector selector) {
        try {
            // An exception from getProfiles or execute is swallowed and ends the loop, so the
            // remaining profiles are not probed.
            for (ServerConfig config : selector.getProfiles()) {
                EXECUTOR.execute(new PingTask(config));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * The key is built only from the country, so servers with the same country share one cached
     * latency.
     */
    public final String cacheKey(ServerConfig server) {
        return "ping_" + server.country;
    }

    public final long getLatency(ServerConfig server, boolean origin) {
        if (origin) {
            return AppContext.getPreferences().getLong(cacheKey(server) + "_origin", -1L);
        }
        long latency = AppContext.getPreferences().getLong(cacheKey(server), -1L);
        if (latency < 0) {
            return latency;
        }
        // Example: a stored 150 with extraScore -200 gives -50, so 150 is returned; with
        // extraScore 50 it returns 200.
        long vipScore = latency + server.extraScore;
        return vipScore < 0 ? latency : vipScore;
    }
}
