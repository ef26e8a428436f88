/*
 * Drives the parent-proxy settings screen under Robolectric while the VPN is connected, with a
 * local listening socket playing the upstream HTTP proxy. The test activates a free profile and
 * starts the service through the VPN driver, then fills the form. An empty host, and then a port
 * too long to parse, must each raise the warning toast, keep the screen open and save nothing. A
 * complete form finishes the screen, and the restarted VPN must then send an authenticated CONNECT
 * to the fake parent and relay bytes both ways. The finally block stops the service and runs the
 * driver, so the next test does not inherit a running VPN.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.guard.ProfileManager;
import app.launcher.vpn.database.Profile;
import com.github.shadowsocks.bg.VpnService;
import com.github.shadowsocks.database.PrivateDatabase;
import com.quamevel.kutogroup.view.KTViewSwitch;

import com.github.shadowsocks.Core;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;
import testsupport.VpnServiceDriver;
import com.github.shadowsocks.preference.DataStore;

@RunWith(RobolectricTestRunner.class)
public class KTActivityParentProxyTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Test
    public void savedParentProxyCarriesTheNextConnectionAndEmptyFieldsAreRefused() throws Exception {
        // The key store and server helpers are installed before the lists are refreshed and a
        // profile is activated, because activation stores the host encrypted and the lists come
        // from the server helper.
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        KTActivityMainTest.refreshLists();
        // Japan, picked as the main screen picks it: activateProfile stores its host encrypted.
        ProfileManager.INSTANCE.setCurrentProvider(ProfileManager.freeProvider);
        ProfileManager.freeProvider.setIndex(2);
        ProfileManager.INSTANCE.activateProfile(false);
        // The active profile is read back only for its remote port, which the CONNECT line checked
        // below must carry.
        Profile profile = PrivateDatabase.Companion.getProfileDao().getById(DataStore.getProfileId());
        VpnServiceDriver driver = new VpnServiceDriver();
        // Each start, stop or settings change in this test is followed by driver.run(), which the
        // assertions rely on to bring the service to its next state.
        Core.startService();
        driver.run();

        // Port 0 lets the system pick a free port, the backlog is 1 and the socket listens on
        // loopback only; the 20 s timeout makes accept fail instead of hanging if the VPN never
        // dials.
        try (ServerSocket parent = new ServerSocket(0, 1, LOOPBACK)) {
            parent.setSoTimeout(20_000);
            // setup() runs the activity through create, start and resume, so its views and click
            // listeners are live.
            KTActivityParentProxy screen = Robolectric.buildActivity(KTActivityParentProxy.class).setup().get();
            ((KTViewSwitch) screen.findViewById(R.id.vs_right_switch)).setChecked(true);
            ((EditText) screen.findViewById(R.id.vi_parent_proxy_host)).setText("");
            ((EditText) screen.findViewById(R.id.vi_parent_proxy_port)).setText(String.valueOf(parent.getLocalPort()));
            ((EditText) screen.findViewById(R.id.vi_parent_proxy_user)).setText("alice");
            ((EditText) screen.findViewById(R.id.vi_parent_proxy_pwd)).setText("secret");
            // With the host left empty, this click must be refused.
            screen.findViewById(R.id.tv_parent_proxy_done).performClick();
            assertEquals(screen.getString(R.string.str_parent_proxy_warning), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // The parent-proxy flag stays off, so the refused click stored nothing.
            assertFalse(DataStore.isParentProxy());

            ((EditText) screen.findViewById(R.id.vi_parent_proxy_host)).setText("127.0.0.1");
            // a port too long for a number is refused too, and nothing is saved
            ((EditText) screen.findViewById(R.id.vi_parent_proxy_port)).setText("99999999999");
            // Clearing the toast record ensures the next assertion sees the toast from this click
            // and not the one from the empty-host click.
            ShadowToast.reset();
            screen.findViewById(R.id.tv_parent_proxy_done).performClick();
            assertEquals(screen.getString(R.string.str_parent_proxy_warning), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            // The typed host must not appear in the store, showing that the refused save did not
            // write even part of the form.
            assertNotEquals("127.0.0.1", DataStore.publicStore.getString("parentHost"));

            ((EditText) screen.findViewById(R.id.vi_parent_proxy_port)).setText(String.valueOf(parent.getLocalPort()));
            screen.findViewById(R.id.tv_parent_proxy_done).performClick();
            // A finishing screen is the sign that the save was accepted.
            assertTrue(screen.isFinishing());
            // the connected VPN restarts with the parent proxy
            driver.run();

            // The client connects to the VPN's parent-proxy port; accept then returns the
            // connection the service opened to the fake parent.
            try (Socket tunnel = new Socket(LOOPBACK, VpnService.parentProxyPort); Socket upstream = parent.accept()) {
                upstream.setSoTimeout(20_000);
                tunnel.setSoTimeout(20_000);
                String head = readHead(upstream.getInputStream());
                // (?s) lets the trailing .* span the remaining header lines. jp[12] accepts either
                // host, and the port must equal the profile's remote port.
                assertTrue(head, head.matches("(?s)CONNECT jp[12]\\.quamevel\\.test:" + profile.remotePort + " HTTP/1\\.1\r\n.*"));
                // Basic authentication sends Base64 of the typed user name and password joined by
                // a colon.
                String auth = Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
                assertTrue(head, head.contains("Proxy-Authorization: Basic " + auth + "\r\n"));
                // Answering 200 opens the tunnel; after that, raw bytes must pass through
                // unchanged.
                upstream.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                tunnel.getOutputStream().write("ping".getBytes(StandardCharsets.US_ASCII));
                // Reading exactly four bytes on each side proves the relay works in both
                // directions.
                assertEquals("ping", read(upstream.getInputStream(), 4));
                upstream.getOutputStream().write("pong".getBytes(StandardCharsets.US_ASCII));
                assertEquals("pong", read(tunnel.getInputStream(), 4));
            }
        } finally {
            Core.stopService();
            driver.run();
        }
    }

    /**
     * Reads single bytes until the blank line that ends HTTP headers. If the stream ends first, it
     * returns the partial text. Each byte is cast to a char, so only ASCII headers come back
     * unchanged.
     */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            int c = in.read();
            if (c < 0) break;
            head.append((char) c);
        }
        return head.toString();
    }

    /**
     * A single read may return fewer bytes than asked, so the loop continues until count bytes
     * have arrived. For example, with count 4, reads of 3 and then 1 bytes are joined. It throws
     * as soon as the stream ends early.
     */
    private static String read(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        for (int done = 0, read; done < count; done += read) {
            if ((read = in.read(bytes, done, count - done)) < 0) throw new IOException("closed");
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
