/*
 * Starts the splash screen through the SplashStart helper under three stored launch states. Each
 * test expects the same ending: the main screen opens with the launch intent's action and "from"
 * extra, and the splash finishes. The class or mode of the helper's handoff object shows which
 * startup path was taken. That is a StartupTask on a first launch, a StartupTaskWrapper after a
 * version change, and a SplashTask with mode 3 on a normal start.
 */
package com.quamevel.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import app.config.AppConfig;
import app.config.ConfigManager;
import settings.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;
import testsupport.SplashStart;
import unnamed.StartupTask;
import unnamed.StartupTaskWrapper;

@RunWith(RobolectricTestRunner.class)
public class KTActivitySplashTest {
    /**
     * Each test launches with this intent; assertMainOpened checks that its "from" extra reaches
     * the main screen.
     */
    private final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("from", "launcher");

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
    }

    @Test
    public void firstLaunchRefreshesTheListsThenOpensTheMainScreenAndBackIsIgnored() throws Exception {
        SplashStart start = new SplashStart(launch);
        // ProcessGuard fired: the build has no native core libraries.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // By this point the first launch has already cleared the first-launch flag, before run()
        // is called.
        assertFalse(Settings2.INSTANCE.getFirstLaunch());
        start.splash.onBackPressed();
        // The splash ignores Back, so the activity must not be finishing after it.
        assertFalse(start.splash.isFinishing());

        start.run();
        assertTrue(start.handoff instanceof StartupTask);
        assertMainOpened(start);
    }

    @Test
    public void aVersionChangeDropsTheSavedConfigAndOpensTheMainScreenAfterTheRefresh() throws Exception {
        Settings2.INSTANCE.setFirstLaunch(false);
        // The first-launch flag off and a last open code of 0 are the stored state this test uses
        // for a version change.
        AppConfig.instance.setLastOpenCode(0);
        Settings2.INSTANCE.setLuckyDrawChanceCount(0);
        SplashStart start = new SplashStart(launch);
        assertEquals("", ConfigManager.cache.get__remote_config_cache__());
        // On this path the cached remote config is emptied and the lucky-draw chances go from 0 to
        // 2.
        assertEquals(2, Settings2.INSTANCE.getLuckyDrawChanceCount());

        start.run();
        assertTrue(start.handoff instanceof StartupTaskWrapper);
        assertMainOpened(start);
    }

    @Test
    public void aNormalStartOpensTheMainScreenAfterTwoSeconds() throws Exception {
        Settings2.INSTANCE.setFirstLaunch(false);
        AppConfig.instance.setLastOpenCode(1);
        SplashStart start = new SplashStart(launch).run();
        assertEquals(3, ((SplashTask) start.handoff).mode);
        assertMainOpened(start);
    }

    /**
     * Shared ending check: the main activity's intent carries the launcher action and the "from"
     * extra, and the splash is finishing.
     */
    private static void assertMainOpened(SplashStart start) {
        assertEquals(KTActivityMain.class.getName(), start.main.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, start.main.getAction());
        assertEquals("launcher", start.main.getStringExtra("from"));
        assertTrue(start.splash.isFinishing());
    }
}
