/*
 * Robolectric tests of the main screen against the server configuration in AppServer.config, with
 * VpnServiceDriver running the VPN service. setUp loads the server lists through refreshLists,
 * resets the provider and clears EventBus subscribers, so activities from earlier tests get no
 * events. start() builds the screen and runs the driver. AppServer.config is static and shared
 * between tests, so every test that changes it restores it in a finally block, reloading the lists
 * where later tests read them. until() advances the main looper alongside real time while
 * asynchronous work completes.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quamevel.vpn.fragment.KTFragmentHome;
import com.quamevel.vpn.fragment.KTFragmentUdp;
import com.quamevel.vpn.fragment.KTFragmentVip;
import com.quamevel.vpn.user.KTActivityUserCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.event.bus.EventBus;
import app.feedback.dialog.RatingDialog;
import app.feedback.dialog.UpdateDialog;
import app.guard.ProfileManager;
import appserver.AppServer;
import com.github.shadowsocks.bg.BaseService;
import kotlin.Unit;
import standin.ads.PlaceholderAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;
import testsupport.VpnServiceDriver;
import com.github.shadowsocks.preference.DataStore;

@RunWith(RobolectricTestRunner.class)
public class KTActivityMainTest {
    private VpnServiceDriver driver;
    private KTActivityMain main;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        EventBus.subscribers.clear();
        refreshLists();
        // Every test starts on the default provider, whatever an earlier test picked.
        ProfileManager.INSTANCE.setCurrentProvider(ProfileManager.INSTANCE.getDefaultProvider());
        // The user has allowed the VPN before.
        ShadowVpnService.setPrepareResult(null);
        driver = new VpnServiceDriver();
    }

    private void start() {
        main = Robolectric.buildActivity(KTActivityMain.class).setup().get();
        // The driver runs once after setup so the service can act on what the new screen started.
        driver.run();
    }

    @Test
    public void connectButtonConnectsAFreeUserBehindTheLoadingPopupShowsTheInterstitialAndDisconnects() throws Exception {
        start();
        TextView connect = main.findViewById(R.id.tv_home_connect);
        connect.performClick();
        // The loading popup exists as soon as the button is clicked and is still showing once the
        // service reports Connected.
        assertNotNull(main.getVpnDialog());
        driver.run();
        assertTrue(main.getVpnDialog().isShowing());
        assertEquals(BaseService.State.Connected, KTActivityMain.Companion.getConnectionState());
        assertEquals(main.getString(R.string.str_global_connected), connect.getText().toString());

        AtomicReference<Intent> ad = new AtomicReference<>();
        until(() -> {
            // getNextStartedActivity consumes the intent, so compareAndSet keeps the first one
            // captured and later null polls do not overwrite it.
            ad.compareAndSet(null, shadowOf(main).getNextStartedActivity());
            return ad.get() != null;
        });
        assertEquals(PlaceholderAd.Screen.class.getName(), ad.get().getComponent().getClassName());
        // Once the interstitial has started, the loading popup is dismissed and cleared.
        assertNull(main.getVpnDialog());

        // A second click on the connected button disconnects.
        connect.performClick();
        driver.run();
        assertEquals(BaseService.State.Stopped, KTActivityMain.Companion.getConnectionState());
        assertEquals(main.getString(R.string.str_global_connect), connect.getText().toString());
    }

    @Test
    public void vipTabSendsAFreeUserToTheUserCenter() {
        start();
        main.findViewById(R.id.ly_home_vip).performClick();
        assertEquals(KTActivityUserCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabListsItsServersAndAPickConnectsOrReconnects() throws Exception {
        start();
        String auto = main.getString(R.string.str_home_auto_select);
        assertEquals(List.of(auto, "United States", "Japan"), titles(KTFragmentHome.class));
        assertEquals(List.of(auto, "United States - UDP"), titles(KTFragmentUdp.class));
        assertEquals(List.of(auto, "Germany"), titles(KTFragmentVip.class));

        // The recorder returned by connect() keeps every state and server name the running service
        // goes through.
        VpnServiceDriver.Recorder service = driver.connect();
        // Row 0 is auto select, so row 2 is Japan and row 1 is the United States.
        row(KTFragmentHome.class, 2).performClick();
        driver.run();
        assertEquals(BaseService.State.Connected, KTActivityMain.Companion.getConnectionState());
        assertEquals("Japan", ((TextView) main.findViewById(R.id.tv_connected_name)).getText().toString());
        // The profile id stored for Japan is kept to show that the next pick changes it.
        long japan = DataStore.publicStore.getLong("profileId", 0L);

        // Picked while connected, the running service reconnects with the new server.
        service.states.clear();
        row(KTFragmentHome.class, 1).performClick();
        driver.run();
        // The free provider's index equals the row picked, 1 for the United States.
        assertEquals(1, ProfileManager.freeProvider.index);
        assertNotEquals(japan, DataStore.publicStore.getLong("profileId", 0L));
        assertEquals(List.of(BaseService.State.Stopping, BaseService.State.Connecting, BaseService.State.Connected), service.states);
        assertEquals("United States", service.names.get(service.names.size() - 1));
        assertEquals("United States", ((TextView) main.findViewById(R.id.tv_connected_name)).getText().toString());
    }

    @Test
    public void withoutUdpServersTheSecondPageIsTheVipListAndItsTabIsHighlighted() throws Exception {
        // With udp 0 on the first server no UDP servers remain, so the pager has only the home and
        // VIP pages. The flag is set back to 1 afterwards.
        JSONObject us = ((JSONArray) AppServer.config.get("kt_server")).getJSONObject(0);
        us.put("udp", 0);
        try {
            refreshLists();
            start();
            androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.vp_pager);
            assertEquals(2, pager.getAdapter().getCount());
            pager.setCurrentItem(1, false);
            assertTrue(((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof KTFragmentVip);
            assertTrue(main.findViewById(R.id.ly_home_vip).isActivated());
            assertFalse(main.findViewById(R.id.ly_home_booster).isActivated());
        } finally {
            us.put("udp", 1);
        }
    }

    @Test
    public void realTimeMonitorRunsAgainAfterAPauseAndAResume() throws Exception {
        AppServer.config.put("real_time_monitor", true);
        try {
            refreshLists();
            ActivityController<KTActivityMain> screen = Robolectric.buildActivity(KTActivityMain.class).setup();
            main = screen.get();
            // The monitor starts only when the server config enables it, which is why the lists
            // are reloaded first.
            until(main::getMonitorRunning);
            // Paused, the loop ends within one 3 s sleep.
            screen.pause();
            until(() -> !main.getMonitorRunning());
            screen.resume();
            until(main::getMonitorRunning);
            // The screen is paused again so that the monitor loop ends.
            screen.pause();
        } finally {
            AppServer.config.put("real_time_monitor", false);
            // Reloading with the flag off keeps later tests from starting the monitor.
            refreshLists();
        }
    }

    @Test
    public void refreshButtonTurnsWhileTheListsReload() throws Exception {
        start();
        JSONArray servers = (JSONArray) AppServer.config.get("kt_server");
        // Re-parsing the second server's JSON makes an independent copy, so renaming it to Canada
        // leaves the original entry unchanged.
        servers.put(new JSONObject(servers.getJSONObject(1).toString()).put("name", "Canada"));
        try {
            View refresh = main.findViewById(R.id.v_home_refresh);
            refresh.performClick();
            // The refresh icon animates from the click until the reload ends. The new server then
            // appears in the home list.
            assertNotNull(refresh.getAnimation());
            until(() -> refresh.getAnimation() == null);
            until(() -> names(KTFragmentHome.class).contains("Canada"));
        } finally {
            servers.remove(servers.length() - 1);
        }
    }

    @Test
    public void updateDialogShowsForANewerVersionUntilItIsIgnored() throws Exception {
        // The server advertises version code 2, and the update dialog appears on start.
        AppServer.config.put("_current_version_code", 2);
        try {
            refreshLists();
            start();
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update instanceof UpdateDialog);
            // The number of dialogs shown so far is kept, because an unchanged count after the
            // second start means no update dialog appeared.
            int shown = ShadowDialog.getShownDialogs().size();
            update.findViewById(R.id.ly_update_ignore_check).performClick();
            update.findViewById(R.id.tv_dialog_cancel).performClick();
            // Checking "ignore" and cancelling stores the ignored version code, 2.
            assertEquals(2, AppConfig.instance.getIgnoreNotificationUpdateCode());

            // Resetting the last popup time means that only the ignored code can keep the dialog
            // from showing again.
            AppConfig.instance.setLastPopupUpdateDialogTime(0L);
            start();
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        } finally {
            AppServer.config.put("_current_version_code", 1);
        }
    }

    @Test
    public void ratingDialogShowsSixDaysAfterTheInstall() {
        AppConfig.instance.setFirstOpenCode(1);
        // The app was first opened 7 * 86,400,000 ms (seven days) ago, more than the six days
        // needed. Showing the rating dialog raises the ignore count to 1.
        AppConfig.instance.setFirstOpenTime(System.currentTimeMillis() - 7 * 86_400_000L);
        start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertEquals(1, AppConfig.instance.getFiveStarIgnoreCount());
    }

    @Test
    public void notificationWarningLeadsToTheNotificationSettingsWhenNotificationsAreOff() {
        NotificationManager notifications = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, the warning dialog appears on start and its OK button opens the
        // app notification settings.
        shadowOf(notifications).setNotificationsEnabled(false);
        start();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_notification_warning), ((TextView) warning.findViewById(R.id.tv_dialog_body)).getText().toString());
        warning.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedTimeCheckStopsTheVpnAndClosesTheApp() throws Exception {
        start();
        main.findViewById(R.id.tv_home_connect).performClick();
        driver.run();
        assertEquals(BaseService.State.Connected, KTActivityMain.Companion.getConnectionState());
        // The server clock is shifted one hour (3,600,000 ms), so checkTime fails and the screen
        // finishes. The offset is restored even if the wait fails.
        AppServer.clockOffset = 3_600_000L;
        try {
            main.checkTime();
            until(main::isFinishing);
        } finally {
            AppServer.clockOffset = 0L;
        }
        // The driver runs once more so the service can handle the stop, after which it is no
        // longer running.
        driver.run();
        assertFalse(com.github.shadowsocks.bg.VpnService.isRunning);
        assertEquals(main.getString(R.string.str_time_warning), ShadowToast.getTextOfLatestToast());
    }

    static void refreshLists() throws InterruptedException {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // The refresh reports success or failure to the callback. ServerStandIn.await returns that
        // value, which has to be true.
        ProfileManager.INSTANCE.refreshDnsConfig(0L, ok -> {
            loaded.set(ok);
            return Unit.INSTANCE;
        });
        assertTrue(ServerStandIn.await(loaded));
    }

    private android.view.ViewGroup list(Class<?> page) {
        for (androidx.fragment.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The list comes from the first fragment of the given class. If there is none, an
            // AssertionError names the class.
            if (page.isInstance(fragment)) return fragment.requireView().findViewById(R.id.vl_list);
        }
        throw new AssertionError(page);
    }

    /** A row of the tab's list, as its adapter makes it. */
    private View row(Class<?> page, int position) {
        android.widget.ListAdapter adapter = ((android.widget.AbsListView) list(page)).getAdapter();
        // Passing no recycled view asks the adapter for a fresh row, not the one on screen.
        // Clicking it runs the row's handlers.
        return adapter.getView(position, null, list(page));
    }

    private List<String> titles(Class<?> page) throws InterruptedException {
        // The auto select row alone gives a count of 1, so more than one row means the servers
        // have loaded.
        until(() -> ((android.widget.AbsListView) list(page)).getCount() > 1);
        return names(page);
    }

    private List<String> names(Class<?> page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((android.widget.AbsListView) list(page)).getCount(); i++) {
            titles.add(((TextView) row(page, i).findViewById(R.id.tv_home_title)).getText().toString());
        }
        return titles;
    }

    /** Runs the main looper, its clock kept up with real time, until the condition holds (20 s at most). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round runs 10 ms of looper time and sleeps 10 ms, so the looper clock keeps up with
        // real time. The assert fails once 20 s pass with the condition still false.
        long end = System.currentTimeMillis() + 20_000L;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
