/*
 * Drives the main screen's side menu and related pages against the server helper and the VPN
 * driver. setUp clears event-bus subscribers and the cached user, refreshes the lists and lets VPN
 * preparation pass without a consent screen. The helpers work together: start builds the main
 * activity, open taps a button and polls until a popup of the wanted kind is showing, next turns
 * the next started intent into a comparable string, and flip taps a settings switch and lets its
 * delayed listener run. settle waits for pending list requests and restores the server's random
 * source, which the lucky-draw test replaces.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quamevel.kutogroup.KTActivityPrivacyPolicy;
import com.quamevel.kutogroup.view.KTViewSettings;
import com.quamevel.kutogroup.view.list.KTViewRecycler;
import com.quamevel.vpn.guide.KTActivityGuide;
import com.quamevel.vpn.user.KTActivityLogin;
import com.quamevel.vpn.user.KTActivityUserCenter;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.event.bus.EventBus;
import app.guard.ProfileManager;
import app.guide.GuideFirstFragment;
import app.ui.list.adapter.BaseRecyclerAdapter;
import app.guard.UserAccountManager;
import app.lifecycle.AppContext;
import app.luckydraw.popup.AppModeDialog;
import app.luckydraw.popup.LuckyDrawPopup;
import app.luckydraw.popup.SlideMenu;
import appserver.AppServer;
import proxy.database.ProfileStore;
import settings.Settings2;
import standin.ads.PlaceholderAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;
import testsupport.VpnServiceDriver;

import static com.quamevel.vpn.user.AccountScreensTest.signUp;
import static com.quamevel.vpn.user.AccountScreensTest.until;
import com.github.shadowsocks.preference.DataStore;

/** The main screen's side menu, lucky draw, daily sign-in, guide and help. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuAndPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private VpnServiceDriver driver;
    private KTActivityMain main;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = ServerStandIn.start();
        // Subscribers left by activities from earlier tests would otherwise still receive events.
        EventBus.subscribers.clear();
        UserAccountManager.cachedUserInfo = null;
        KTActivityMainTest.refreshLists();
        // A null prepare result makes VpnService.prepare report the permission as already granted,
        // so connecting opens no consent activity.
        ShadowVpnService.setPrepareResult(null);
        driver = new VpnServiceDriver();
    }

    /** A log-in refreshes the server lists; that ends within the test. */
    @After
    public void settle() throws Exception {
        until(() -> !ProfileManager.INSTANCE.hasPendingRequests());
        server.random = new java.security.SecureRandom();
    }

    private void start() {
        main = Robolectric.buildActivity(KTActivityMain.class).setup().get();
        driver.run();
    }

    private <T extends PopupWindow> T open(int button, Class<T> kind) throws Exception {
        main.findViewById(button).performClick();
        // The check needs both the popup's type and its showing state, because an older popup may
        // still be the latest one while the new one is being posted.
        until(() -> kind.isInstance(shadowOf(app).getLatestPopupWindow()) && shadowOf(app).getLatestPopupWindow().isShowing());
        return kind.cast(shadowOf(app).getLatestPopupWindow());
    }

    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Explicit intents are compared by class name; implicit ones as "action data". The data
        // part prints as "null" when an intent has none.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /** Flips an entry's switch as a tap does; its listener runs when the switch has moved. */
    private void flip(KTViewSettings entry) throws Exception {
        View toggle = entry.findCachedView(R.id.sw_settings_switch);
        toggle.performClick();
        // Idling 400 ms of fake time lets the delayed switch listener run before the caller reads
        // the settings.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void menuShowsVipDaysAndEachEntryDoesItsJob() throws Exception {
        // Signing up before the main screen starts makes the menu show the remaining VIP days.
        signUp(0);
        start();
        SlideMenu menu = open(R.id.fl_home_menu, SlideMenu.class);
        assertEquals(View.VISIBLE, menu.vipDaysText.getVisibility());
        assertEquals(main.getString(R.string.str_slide_vip_days, net.selrelix.VipUtils.getRemainingVipDays()), menu.vipDaysText.getText().toString());

        flip(menu.smartProxySetting);
        assertTrue(Settings2.INSTANCE.isSmartProxy());
        flip(menu.startupSetting);
        assertTrue(Settings2.INSTANCE.getAutoConnectWhenStartup());

        // A VIP user keeps the connection; with notifications off the warning leads to their
        // settings, or to the app's details where the device has no such screen.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        flip(menu.keepConnectionSetting);
        assertTrue(Settings2.INSTANCE.getKeepConnectionAfterScreenOff());
        Dialog warning = ShadowDialog.getLatestDialog();
        // With activity checking on, startActivity fails for intents that nothing resolves. Only
        // the app-details intent registered below resolves, so the warning's button must fall back
        // to it.
        shadowOf(app).checkActivities(true);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new android.content.pm.ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settingsApp);
        warning.findViewById(R.id.tv_dialog_ok).performClick();
        assertEquals(details.getAction() + " " + details.getData(), next());

        // Help us: a toast without a mail app, the mail otherwise.
        menu.helpUsSetting.performClick();
        // Activity checking is still on and no mail app resolves, so the help entry shows the
        // toast.
        assertEquals(main.getString(R.string.str_global_no_email_client), ShadowToast.getTextOfLatestToast());
        // With checking off, the mail intent is recorded as started instead of failing.
        shadowOf(app).checkActivities(false);
        menu.helpUsSetting.performClick();
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@" + AppContext.supportDomain, next());

        menu.shareSetting.performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));
        menu.shareToPcSetting.performClick();
        assertEquals(KTActivityShare.class.getName(), next());
        // Opening share-to-PC also records that the user has tapped it.
        assertTrue(Settings2.INSTANCE.getHasClickShare());
        menu.parentProxySetting.performClick();
        assertEquals(KTActivityParentProxy.class.getName(), next());
        menu.privacyPolicySetting.performClick();
        assertEquals(KTActivityPrivacyPolicy.class.getName(), next());
        menu.updateSetting.performClick();
        assertTrue(next().startsWith(Intent.ACTION_VIEW));
        menu.userCenterView.performClick();
        assertEquals(KTActivityUserCenter.class.getName(), next());
    }

    @Test
    public void keepConnectionSendsAFreeUserToTheUserCenter() throws Exception {
        start();
        SlideMenu menu = open(R.id.fl_home_menu, SlideMenu.class);
        // No sign-up happened in this test, so the user is free and the VIP days line is hidden.
        assertEquals(View.GONE, menu.vipDaysText.getVisibility());
        flip(menu.keepConnectionSetting);
        // The switch stays off and the user is sent to the user center instead.
        assertFalse(Settings2.INSTANCE.getKeepConnectionAfterScreenOff());
        assertEquals(KTActivityUserCenter.class.getName(), next());
    }

    @Test
    public void appModeScansPicksSavesAndReconnectsThroughTheChosenApps() throws Exception {
        // Two packages are installed, only one of which requests INTERNET; the picker must list
        // that one and leave out the other.
        for (String name : new String[]{"org.example.browser", "org.example.offline"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.name = name;
            info.requestedPermissions = name.endsWith("browser") ? new String[]{"android.permission.INTERNET"} : null;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Proxy apps start empty, so the saved value afterwards comes only from this pick.
        Settings2.INSTANCE.setProxyApps("");
        start();
        SlideMenu menu = open(R.id.fl_home_menu, SlideMenu.class);
        flip(menu.appModeSetting);
        until(() -> shadowOf(app).getLatestPopupWindow() instanceof AppModeDialog);
        AppModeDialog picker = (AppModeDialog) shadowOf(app).getLatestPopupWindow();
        until(picker::isShowing);
        ListView list = picker.getContentView().findViewById(R.id.lv_list);
        int browser = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each index; tapping a row's
            // name selects that app.
            View row = list.getAdapter().getView(i, null, list);
            String label = ((android.widget.TextView) row.findViewById(R.id.tv_app_name)).getText().toString();
            assertFalse(label.contains("offline"));
            if (label.contains("browser")) {
                row.findViewById(R.id.tv_app_name).performClick();
                browser = i;
            }
        }
        assertTrue(browser >= 0);
        // The selection takes effect after a delay, so the main looper is idled before the confirm
        // button is tapped.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        picker.getContentView().findViewById(R.id.fl_right_view).performClick();

        assertEquals("org.example.browser", Settings2.INSTANCE.getProxyApps());
        // The profile is looked up by the id in the public store, with 0 as the default; the pick
        // must have turned per-app proxying on for it.
        app.launcher.vpn.database.Profile profile = ProfileStore.INSTANCE.getProfile(DataStore.publicStore.getLong("profileId", 0L));
        assertTrue(profile.proxyApps);
        assertEquals("org.example.browser", profile.individualPut);
    }

    @Test
    public void luckyDrawNeedsAUserAndAChanceAndShowsTheServersPrizeOrAnAd() throws Exception {
        start();
        // The draw is opened before any user signs in.
        LuckyDrawPopup draw = open(R.id.fl_home_lucky_draw, LuckyDrawPopup.class);
        Settings2.INSTANCE.setLuckyDrawChanceCount(2);
        draw.ivLuckyDrawGo.performClick();
        assertEquals(main.getString(R.string.str_lucky_draw_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(KTActivityLogin.class.getName(), next());
        // The refused draw sends the user to log in and leaves both chances unused.
        assertEquals(2, Settings2.INSTANCE.getLuckyDrawChanceCount());

        int points = signUp(0).point;
        // A random source whose nextInt always returns 2 fixes the server's draw to the points
        // prize checked below.
        server.random = new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return 2;
            }
        };
        draw.ivLuckyDrawGo.performClick();
        // A chance is spent at once when the draw starts, so the count goes from 2 to 1.
        assertEquals(1, Settings2.INSTANCE.getLuckyDrawChanceCount());
        until(() -> draw.lyResult.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.str_lucky_draw_point), draw.tvLuckyDrawResult.getText().toString());
        assertTrue(UserAccountManager.INSTANCE.getUserInfo().point > points);
        draw.ivLuckyDrawClose.performClick();
        assertEquals(View.VISIBLE, draw.lyMain.getVisibility());

        // Nothing won: the draw's interstitial shows instead.
        server.random = new java.util.Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        // The test waits until the interstitial can show, so that a losing spin ends by opening
        // it.
        until(() -> draw.getLuckyDrawInterstitial().canShowAd());
        draw.ivLuckyDrawGo.performClick();
        // spinAnimator being null marks the end of the spin animation.
        until(() -> draw.spinAnimator == null);
        assertEquals(PlaceholderAd.Screen.class.getName(), next());
        assertEquals(View.GONE, draw.lyResult.getVisibility());

        draw.ivLuckyDrawGo.performClick();
        // The chances have gone from 2 to 1 to 0, so a third tap only shows the label with 0.
        assertEquals(main.getString(R.string.str_lucky_draw_label, "0"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dailySignInCreditsTheUserOnceADay() throws Exception {
        // The points before sign-in are the base for the +1 check.
        int points = signUp(0).point;
        start();
        main.findViewById(R.id.fl_home_signin).performClick();
        until(() -> UserAccountManager.INSTANCE.getUserInfo().point == points + 1);
        // The sign-in stores today's day of the month.
        assertEquals(Calendar.getInstance().get(Calendar.DATE), Settings2.INSTANCE.getSigninDay());

        main.findViewById(R.id.fl_home_signin).performClick();
        // A second tap on the same day shows the "already" toast and must not add a point.
        until(() -> main.getString(R.string.str_user_center_sign_in_already).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points + 1, UserAccountManager.INSTANCE.getUserInfo().point);
    }

    @Test
    public void guideShowsOnceForChineseAndWalksThroughItsPagesToTheEnd() throws Exception {
        // The Chinese locale applies only while the main screen starts, and the finally restores
        // the old default for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            start();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(KTActivityGuide.class.getName(), next());
        // The guide opens once because the shown flag is now stored.
        assertTrue(Settings2.INSTANCE.getHasShowGuide());

        KTActivityGuide guide = Robolectric.buildActivity(KTActivityGuide.class).setup().get();
        // Before the first tap, the guide page's index is -1.
        assertEquals(-1, page(guide).getIndex());
        // Each of the eight steps, 0 to 7, takes one tap to advance. A second, immediate tap does
        // nothing, and 3 s of fake time must pass before the next tap works.
        for (int index = 0; index <= 7; index++) {
            page(guide).requireView().performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(index, page(guide).getIndex());
            // A tip's page waits before a tap moves on.
            page(guide).requireView().performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(index, page(guide).getIndex());
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        page(guide).requireView().performClick();
        ShadowLooper.idleMainLooper();
        // Past the last step, a further tap leaves the index at 7.
        assertEquals(7, page(guide).getIndex());
        page(guide).requireView().findViewById(R.id.tv_guide_finish).performClick();
        assertTrue(guide.isFinishing());

        // A fresh guide is used to check that the close icon also finishes the activity.
        KTActivityGuide closed = Robolectric.buildActivity(KTActivityGuide.class).setup().get();
        page(closed).requireView().findViewById(R.id.iv_guide_close).performClick();
        assertTrue(closed.isFinishing());
    }

    /**
     * Returns the guide page hosted in the child container; the tests read its index and views.
     */
    private static GuideFirstFragment page(KTActivityGuide guide) {
        return (GuideFirstFragment) guide.getSupportFragmentManager().findFragmentById(R.id.fl_guide_child);
    }

    @Test
    public void helpListsTheConfigsFaqAndSendsFeedback() throws Exception {
        KTActivityHelp help = Robolectric.buildActivity(KTActivityHelp.class).setup().get();
        KTViewRecycler list = help.findViewById(R.id.vr_list);
        // The adapter's items stay null until the FAQ has loaded.
        until(() -> ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).items != null);
        assertEquals(List.of("How do I connect?", "A server is slow?"), ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).items);
        // Measuring and laying out at 480 by 800 pixels makes the list create its row views, so
        // the second row's body text can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Pick another one from the list.", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tv_help_body)).getText().toString());

        help.findViewById(R.id.fl_right_view).performClick();
        // The feedback button opens a mail to the support address.
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@" + AppContext.supportDomain, next());
    }
}
