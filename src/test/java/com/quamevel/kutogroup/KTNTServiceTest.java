package com.quamevel.kutogroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import app.config.ConfigManager;
import appserver.AppServer;
import kotlin.Unit;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KTNTServiceTest {
    @Test
    public void theConfiguredUpdateDownloadsResumesAfterAStallAndOffersTheInstall() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        ConfigManager.cache.fetchConfig(0, null, ok -> { fetched.set(ok); return Unit.INSTANCE; });
        ServerStandIn.await(fetched);
        Application app = RuntimeEnvironment.getApplication();
        // The first answer stalls part way, past the app's read timeout: the app retries from there.
        AppServer.apkStallAt = 40_000;

        KTNTService.Companion.checkUpdate(app, true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(KTNTService.class.getName(), start.getComponent().getClassName());
        // Once a day unless asked for.
        KTNTService.Companion.checkUpdate(app, false);
        assertNull(shadowOf(app).getNextStartedService());

        Robolectric.buildService(KTNTService.class, start).create().startCommand(0, 1);
        Intent install = null;
        long end = System.currentTimeMillis() + 120_000L;
        while (install == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(-1, AppServer.apkStallAt);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.quamevel.vpn/files/" + AppServer.APK_NAME, install.getData().toString());
        assertArrayEquals(AppServer.APK, Files.readAllBytes(KTNTService.Companion.currentApkFile().toPath()));
    }
}
