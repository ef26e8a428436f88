/*
 * Robolectric tests of ProfileManager's server lists. They check which countries the free, kcp and
 * vip providers list before and after refreshDnsConfig, that the selected row is the server a VPN
 * connect reports, how setIndex treats a row past the list, and that a refresh which cannot fetch
 * reports false. Clearing the cached config JSON returns the free list to its built-in content.
 * The ProfileManager singleton and its static providers are shared by every test in the JVM, so a
 * test that changes the selection sets it back to 0.
 */
package app.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.ConfigManager;
import app.device.CryptoUtils;
import app.dns.DnsResolver;
import app.dns.ProfileSelector;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import kotlin.Unit;
import model.ServerConfig;
import proxy.database.ProfileStore;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;
import testsupport.VpnServiceDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.github.shadowsocks.preference.DataStore;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {
    /**
     * One shared instance; the providers are static fields, so any state a test leaves in them is
     * seen by later tests.
     */
    private final ProfileManager manager = ProfileManager.INSTANCE;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test can fetch from the server and use CryptoUtils
        // without its own setup.
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
    }

    @Test
    public void serverListsLoadFromTheConfigAndTheSelectedServerIsWhatAConnectUses() throws Exception {
        // A fresh install has the built-in list only.
        ConfigManager.cache.setConfigJson(null);
        // With no cached config, refreshProfiles yields only the single built-in US server.
        ProfileManager.freeProvider.refreshProfiles();
        assertEquals(List.of("us"), countries(ProfileManager.freeProvider));

        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // The callback is a Kotlin function, hence the Unit.INSTANCE return. The flag it passes is
        // what ServerStandIn.await returns, and true means the config was loaded.
        manager.refreshDnsConfig(0, ok -> { loaded.set(ok); return Unit.INSTANCE; });
        assertTrue(ServerStandIn.await(loaded));
        // After the fetch, the free list keeps the built-in US entry first and adds Japan behind
        // it, while kcp and vip get lists of their own.
        assertEquals(List.of("us", "jp"), countries(ProfileManager.freeProvider));
        assertEquals(List.of("us"), countries(ProfileManager.kcpProvider));
        assertEquals("kcp", ProfileManager.kcpProvider.getProfiles().get(0).plugin);
        assertEquals(List.of("de"), countries(ProfileManager.vipProvider));

        // With no other choice made, selectProvider returns the free provider.
        ProfileSelector group = manager.selectProvider();
        assertSame(ProfileManager.freeProvider, group);
        VpnServiceDriver driver = new VpnServiceDriver();
        // The recorder collects the service's states and the server names it reports; the newest
        // entry of each list is the last one.
        VpnServiceDriver.Recorder recorder = driver.connect();

        // Row 2 of the list, as the server list selects it; the profile's host is its DNS name.
        group.setIndex(2);
        // false is passed here before the service runs; the later call, made while connected,
        // passes true.
        manager.activateProfile(false);
        Core.startService();
        // Lets the driver carry out the start, after which the last recorded state is Connected.
        driver.run();
        assertEquals(BaseService.State.Connected, recorder.states.get(recorder.states.size() - 1));
        assertEquals("Japan", recorder.names.get(recorder.names.size() - 1));
        // The stored host is not plain text: it is Base64 of an encrypted DNS name, and decrypting
        // it gives one of Japan's two names.
        String host = ProfileStore.INSTANCE.getProfile(DataStore.getProfileId()).host;
        assertTrue(CryptoUtils.decrypt(CryptoUtils.decodeBase64(host)).matches("jp[12]\\.quamevel\\.test"));

        // Auto, picked while connected: the device's bucket picks among the two DNS names of each server.
        group.setIndex(0);
        manager.activateProfile(true);
        driver.run();
        // The expected server follows DnsResolver.code modulo 4: 0 or 1 gives the US server, and 2
        // or 3 gives Japan. For example, code 6 gives 6 % 4 = 2, which is Japan.
        assertEquals(DnsResolver.code % 4 < 2 ? "United States" : "Japan", recorder.names.get(recorder.names.size() - 1));
        // Stopping is run through the driver too, so the stop is carried out before the test ends.
        Core.stopService();
        driver.run();
    }

    /** A row past the list reads its last server; a server with another host is another server. */
    @Test
    public void aRowPastTheListSelectsTheLastServerAndAnotherHostIsAnotherServer() {
        ConfigManager.cache.setConfigJson(null);
        ProfileSelector group = ProfileManager.freeProvider;
        group.refreshProfiles();
        // With only the built-in list, row 1 is the US server, so index 3 is past the end and
        // getSelected falls back to the last server, us.
        group.setIndex(3);
        ServerConfig us = group.getSelected();
        assertEquals("us", us.country);
        // clone gives an equal ServerConfig; changing only host makes it unequal, so equality
        // takes the host into account.
        ServerConfig copy = (ServerConfig) us.clone();
        assertEquals(us, copy);
        copy.host = "us2.quamevel.test";
        assertNotEquals(us, copy);
        // Sets the shared provider back to row 0 for later tests.
        group.setIndex(0);
    }

    /** A refresh that can't fetch (here a debuggable build) tells its caller false. */
    @Test
    public void aRefreshThatCannotFetchReportsFalse() throws Exception {
        // Marks the running application debuggable, the condition under which the refresh cannot
        // fetch.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        manager.refreshDnsConfig(0, ok -> { loaded.set(ok); return Unit.INSTANCE; });
        assertEquals(Boolean.FALSE, ServerStandIn.await(loaded));
    }

    /**
     * Keeps provider order, so the assertions also check the order of the servers.
     */
    private static List<String> countries(ProfileSelector group) {
        List<String> countries = new ArrayList<>();
        for (ServerConfig server : group.getProfiles()) countries.add(server.country);
        return countries;
    }
}
