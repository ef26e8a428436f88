/*
 * Tests ConfigManager's fetch: the defaults answer when the route fails, and the server's values
 * replace them once a fetch succeeds. They also check that the values reach the remote-config
 * view, and that a response that can't be read is retried and reported as false. setUp installs
 * the keystore and starts ServerStandIn, whose AppServer.config feeds the responses.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.lifecycle.AppContext;
import appserver.AppServer;
import kotlin.Unit;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
    }

    @Test
    public void fetchedValuesReachConfigManagerAndRemoteConfigAndDefaultsAnswerWhenTheRouteFails() throws Exception {
        // The server is set to answer 5 for this key while the app's default is 2, so the value
        // shows which source answered.
        AppServer.config.put("_five_star_count_limit", 5);
        ConfigManager.cache.setConfigJson(null);
        // configUrlFormat is static: it is saved and restored in finally, so a failing assert
        // can't leave later fetches pointed at port 1.
        String format = AppConfig.configUrlFormat;
        // Nothing answers on port 1: the route fails and the defaults answer.
        AppConfig.configUrlFormat = "http://config%s.quamevel.test:1/get_config_v%d";
        try {
            assertFalse(fetch());
        } finally {
            AppConfig.configUrlFormat = format;
        }
        assertEquals(2, ConfigManager.INSTANCE.getInt("_five_star_count_limit", false));
        // The built-in server list (the app's plain defaults) until the server's arrives.
        assertEquals(1, new JSONArray(ConfigManager.INSTANCE.fetchValue("kt_server", false)).length());

        // With the format restored the fetch succeeds: the key reads 5 and the server list grows
        // from 1 entry to 3.
        assertTrue(fetch());
        assertEquals(5, ConfigManager.INSTANCE.getInt("_five_star_count_limit", false));
        assertEquals(3, new JSONArray(ConfigManager.INSTANCE.fetchValue("kt_server", false)).length());

        AtomicReference<Boolean> activated = new AtomicReference<>();
        // RemoteConfigFetchListener passes the task's outcome to the lambda as an Object, hence
        // the cast to Boolean.
        ConfigManager.INSTANCE.getConfig().fetch(0).addOnCompleteListener(
                new RemoteConfigFetchListener<Void>(ok -> { activated.set((Boolean) ok); return Unit.INSTANCE; }));
        assertTrue(ServerStandIn.await(activated));
        // The remote-config view holds the same value as a string, so 5 reads back as "5".
        assertEquals("5", ConfigManager.INSTANCE.getConfig().getAll().get("_five_star_count_limit").asString());
    }

    /** A config that can't be read is asked for once more, then the listener hears false. */
    @Test
    public void anUnreadableConfigIsAskedForOnceMoreAndReportsFalse() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back below to build
        // the URL.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger asked = new AtomicInteger();
        bad.createContext("/", exchange -> {
            asked.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            // The response's data field is text encoded with the app's codec that does not parse
            // as a config, so the failure comes after a readable response.
            byte[] body = ("{\"code\":1000,\"data\":\"" + AppContext.getCodec().encode("not a config") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bad.start();
        String format = AppConfig.configUrlFormat;
        AppConfig.configUrlFormat = "http://config%s.quamevel.test:" + bad.getAddress().getPort() + "/get_config_v%d";
        try {
            AtomicReference<Boolean> result = new AtomicReference<>();
            ConfigManager.cache.fetchConfig(0, null, ok -> { result.set(ok); return Unit.INSTANCE; });
            assertEquals(Boolean.FALSE, ServerStandIn.await(result));
            // asked counts every request to this server, so exactly two means one retry and no
            // more.
            assertEquals(2, asked.get());
        } finally {
            AppConfig.configUrlFormat = format;
            bad.stop(0);
        }
    }

    /**
     * Runs one fetch and returns the Boolean the callback reports.
     */
    private static boolean fetch() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        ConfigManager.cache.fetchConfig(0, null, ok -> { result.set(ok); return Unit.INSTANCE; });
        return ServerStandIn.await(result);
    }
}
