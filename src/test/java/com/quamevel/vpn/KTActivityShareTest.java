/*
 * Exercises the LAN sharing screen against a connected VPN. setUp starts a local HTTP server that
 * answers /page with a fixed body, gives the shadow Wi-Fi a LAN address and connects the service
 * to the "Tokyo 1" entry; tearDown stops the service and the server. The single test turns sharing
 * on and checks the advertised SOCKS URL and notification. It routes a client through the SOCKS
 * port to the page, denies that client from the host list and expects later fetches to fail. It
 * then checks that HTTP sharing sends a free user to the user center, that the settings shortcuts
 * open their screens, and that a VIP user gets the HTTP URL and a working HTTP proxy.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.guard.UserAccountManager;
import app.json.JsonConverter;
import com.github.shadowsocks.bg.VpnService;
import com.quamevel.kutogroup.view.KTViewSwitch;
import com.sun.net.httpserver.HttpServer;

import com.github.shadowsocks.Core;
import model.UserInfo;
import settings.Settings2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AndroidKeyStoreStandIn;
import testsupport.VpnServiceDriver;
import com.github.shadowsocks.preference.DataStore;

@RunWith(RobolectricTestRunner.class)
public class KTActivityShareTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    /**
     * The local page server binds port 0, so the tests read its real port through getAddress().
     */
    private HttpServer page;
    private VpnServiceDriver driver;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        // Clearing the cached user keeps a user from an earlier test from carrying over; the HTTP
        // checks depend only on the user this test stores.
        UserAccountManager.cachedUserInfo = null;
        page = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        page.createContext("/page", exchange -> {
            byte[] body = "shared page".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange after the fixed-length body ends the answer, which fetch needs
            // because it reads until end of stream.
            exchange.close();
        });
        page.start();
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadow Wi-Fi connection reports a LAN address, and the share screen builds its URL
        // from that address.
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.1.5"));
        VpnServiceDriver.select("Tokyo 1");
        driver = new VpnServiceDriver();
        Core.startService();
        driver.run();
    }

    @After
    public void tearDown() {
        // stops the proxies, so that port 2013 is free for the next test
        Core.stopService();
        driver.run();
        // stop(0) closes the page server at once, without waiting for open exchanges.
        page.stop(0);
        UserAccountManager.cachedUserInfo = null;
    }

    @Test
    public void sharedConnectionCarriesPagesShowsItsHostAndRefusesItOnceDenied() throws Exception {
        ActivityController<KTActivityShare> controller = Robolectric.buildActivity(KTActivityShare.class).setup();
        KTActivityShare share = controller.get();
        // Running the driver after the screen is set up lets any service work the screen requested
        // finish before the switch is flipped.
        driver.run();

        ((KTViewSwitch) share.findViewById(R.id.vs_share_switch)).setChecked(true);
        // Idling the main looper for one second of fake time lets work posted by the switch run
        // before the share state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        driver.run();
        assertTrue(DataStore.getShareOverLan());
        assertEquals("socks5://192.168.1.5:2013", ((TextView) share.findViewById(R.id.tv_share_url)).getText().toString());
        NotificationManager notifications = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(4661));

        // a LAN client through the SOCKS port: listed while connected, then denied
        try (Socket client = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(LOOPBACK, VpnService.SHARE_PORT)))) {
            client.connect(new InetSocketAddress(LOOPBACK, page.getAddress().getPort()));
            // The host list is updated on the main looper after the proxy sees the client, so the
            // test polls instead of checking once.
            waitFor(() -> share.findViewById(R.id.ly_host_1).getVisibility() == View.VISIBLE);
            // The client connected from loopback, so that is the address listed for it.
            assertEquals("127.0.0.1", ((TextView) share.findViewById(R.id.tv_host_1)).getText().toString());
            assertTrue(fetch(client, "/page").endsWith("shared page"));
        }
        share.findViewById(R.id.tv_host_1_deny).performClick();
        // After the deny, a new SOCKS client must fail, either at connect or because fetch gets an
        // empty answer and throws.
        assertThrows(IOException.class, () -> {
            try (Socket client = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(LOOPBACK, VpnService.SHARE_PORT)))) {
                client.connect(new InetSocketAddress(LOOPBACK, page.getAddress().getPort()));
                fetch(client, "/page");
            }
        });

        // HTTP is for VIP users: a free user is sent to the user center
        share.findViewById(R.id.ly_share_type_http).performClick();
        // The user is free at this point, so the HTTP option opens the user center and leaves HTTP
        // sharing off.
        assertEquals("com.quamevel.vpn.user.KTActivityUserCenter",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DataStore.getShareOverHttp());
        share.findViewById(R.id.tv_share_wifi_settings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(share).getNextStartedActivity().getAction());
        share.findViewById(R.id.tv_share_ap_settings).performClick();
        assertEquals("com.android.settings.Settings$TetherWifiSettingsActivity",
                shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = new UserInfo();
        // 86,400,000 ms is 24 hours, so the stored user stays VIP for a day.
        user.vip_expire_time = new Date(System.currentTimeMillis() + 86_400_000L);
        Settings2.INSTANCE.setUserInfo(JsonConverter.toJson(user));
        share.findViewById(R.id.ly_share_type_http).performClick();
        driver.run();
        assertEquals("http://192.168.1.5:2013", ((TextView) share.findViewById(R.id.tv_share_url)).getText().toString());
        // A plain socket to the share port, sending a GET with an absolute URL, is the request
        // form an HTTP proxy expects.
        try (Socket client = new Socket(LOOPBACK, VpnService.SHARE_PORT)) {
            String target = "http://127.0.0.1:" + page.getAddress().getPort() + "/page";
            assertTrue(fetch(client, target).endsWith("shared page"));
        }
        // The activity is taken through pause, stop and destroy before tearDown stops the service.
        controller.pause().stop().destroy();
    }

    /** Sends a GET for the target and reads the answer to its end. */
    private static String fetch(Socket socket, String target) throws IOException {
        // The request uses HTTP/1.0 so that the server closes the connection after answering,
        // which ends the read loop below.
        socket.getOutputStream().write(("GET " + target + " HTTP/1.0\r\nHost: page\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        socket.setSoTimeout(20_000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops when read returns -1 at end of stream.
        for (int read; (read = in.read(buffer)) > 0; ) answer.write(buffer, 0, read);
        // An empty answer is turned into an IOException, which is what the denied-client check
        // catches when the connection is closed without a reply.
        if (answer.size() == 0) throw new IOException("no answer");
        return answer.toString("UTF-8");
    }

    /** Runs the main looper, which the host list is posted to, until the condition holds (or 20 s pass). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. The final assertion fails the test if the
        // condition still does not hold.
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives background threads time to post to the main looper between
            // idles.
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
