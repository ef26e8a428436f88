package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.guard.UserAccountManager;
import com.filter.core.rules.HostRules;
import com.quamevel.core.ext.SortedListsKt;
import com.quamevel.kutogroup.view.KTViewSettings;
import com.quamevel.kutogroup.view.list.KTViewRecycler;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import proxy.acl.RouteAcl;
import settings.Settings2;

@RunWith(RobolectricTestRunner.class)
public class KTActivityHostFilterTest {
    @Test
    public void entriesMoveBetweenListsAreDeletedTakeTheLocalSubnetAndAreSaved() throws Exception {
        onWifi();
        // With no cached user info, the screen treats the user as free.
        UserAccountManager.cachedUserInfo = null;
        HostRules saved = new HostRules();
        // The entries are added in reverse order. They come back as a.example then b.example
        // because the lists keep sorted order.
        saved.getBypassList().add("b.example");
        saved.getBypassList().add("a.example");
        HostRules.save(saved);

        KTActivityHostFilter screen = Robolectric.buildActivity(KTActivityHostFilter.class).setup().get();
        // a free user only gets the overlay, which closes the screen
        assertEquals(View.VISIBLE, screen.findViewById(R.id.v_host_filter_auto_float).getVisibility());

        View addLocal = screen.findViewById(R.id.ly_hostname_filter_add_local);
        assertEquals(View.VISIBLE, addLocal.getVisibility());
        addLocal.performClick();
        assertEquals(View.GONE, addLocal.getVisibility());
        assertEquals("[192.168.1.0/24]", HostRules.get().getSubnets().toString());

        // Pass mode enables the rules and moves every bypass entry, the subnet included, into the
        // proxy list. The digits sort before the letters.
        screen.findViewById(R.id.ly_domain_pass).performClick();
        HostRules rules = HostRules.get();
        assertTrue(rules.isEnabled());
        assertEquals(Arrays.asList("192.168.1.0/24", "a.example", "b.example"), SortedListsKt.toList(rules.getProxyList()));
        assertEquals(0, rules.getBypassList().size());

        KTViewRecycler list = screen.findViewById(R.id.rv_list);
        // A long click enters selection mode and shows delete. The click then selects that row,
        // and delete removes only it.
        row(list, "a.example").performLongClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_domain_delete).getVisibility());
        row(list, "a.example").performClick();
        screen.findViewById(R.id.tv_domain_delete).performClick();
        assertEquals(Arrays.asList("192.168.1.0/24", "b.example"), SortedListsKt.toList(HostRules.get().getProxyList()));

        // Switching back to bypass moves the remaining entries back and leaves the proxy list
        // empty.
        screen.findViewById(R.id.ly_domain_bypass).performClick();
        rules = HostRules.get();
        assertEquals(Arrays.asList("192.168.1.0/24", "b.example"), SortedListsKt.toList(rules.getBypassList()));
        assertEquals(Collections.emptyList(), SortedListsKt.toList(rules.getProxyList()));

        // leaving hands the rules to the VPN
        screen.finish();
        // The file holds a proxy_all header, then a bypass_list section with one entry per line,
        // each ending in a newline.
        assertEquals("[proxy_all]\n[bypass_list]\n192.168.1.0/24\nb.example\n",
                new String(Files.readAllBytes(RouteAcl.INSTANCE.getFile("custom-rules").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void autoSwitchIsStoredAndDimsTheCustomSitesAndBypassModeOffersTheLocalSubnet() throws Exception {
        onWifi();
        // Smart proxy starts off, and the saved rules are already in pass mode with one site. Pass
        // mode hides the local-subnet offer and bypass mode shows it.
        Settings2.INSTANCE.setSmartProxy(false);
        HostRules saved = new HostRules();
        saved.setEnabled(true);
        saved.getProxyList().add("a.example");
        HostRules.save(saved);
        KTActivityHostFilter screen = Robolectric.buildActivity(KTActivityHostFilter.class).setup().get();
        View addLocal = screen.findViewById(R.id.ly_hostname_filter_add_local);
        assertEquals(View.GONE, addLocal.getVisibility());
        screen.findViewById(R.id.ly_domain_bypass).performClick();
        assertEquals(View.VISIBLE, addLocal.getVisibility());
        screen.findViewById(R.id.ly_domain_pass).performClick();

        View custom = screen.findViewById(R.id.ly_host_filter_custom);
        ((KTViewSettings) screen.findViewById(R.id.vs_host_filter_auto)).findCachedView(R.id.sw_settings_switch).performClick();
        // 400 ms of looper time runs before the stored setting and the dimming are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(Settings2.INSTANCE.isSmartProxy());
        // With smart proxy on, the custom sites are dimmed to 0.2 alpha and bypass can no longer
        // be chosen.
        assertEquals(0.2f, custom.getAlpha(), 0f);
        assertFalse(screen.findViewById(R.id.ly_domain_bypass).isEnabled());
        // the sites and their mode stay as they were
        assertTrue(HostRules.get().isEnabled());
        assertEquals(Arrays.asList("a.example"), SortedListsKt.toList(HostRules.get().getProxyList()));
    }

    /** The device is on Wi-Fi at 192.168.1.5. */
    private static void onWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByName("192.168.1.5"));
        NetworkInfo onWifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the name "WIFI" is written into the field by
        // reflection.
        ReflectionHelpers.setField(onWifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(onWifi);
    }

    /** The list's row showing the entry, once the list has loaded and laid it out (or after 20 s). */
    private static View row(KTViewRecycler list, String entry) throws InterruptedException {
        // Each round gives the looper 100 ms and sleeps 50 ms, for up to 20 s of real time. If the
        // entry never appears, an AssertionError naming it is thrown.
        long end = System.currentTimeMillis() + 20_000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (entry.equals(((TextView) row.findViewById(R.id.tv_hostname_filter)).getText().toString())) return row;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no row " + entry);
    }
}
