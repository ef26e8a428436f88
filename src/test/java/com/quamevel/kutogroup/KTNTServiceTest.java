package com.quamevel.kutogroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import androidx.core.content.FileProvider;

import app.config.ConfigManager;
import appserver.AppServer;
import config.ConfigKeys;
import kotlin.Unit;
import notification.NotificationConst;
import testsupport.AndroidKeyStoreStandIn;
import testsupport.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class KTNTServiceTest {
    @Test
    public void theConfiguredUpdateDownloadsResumesAfterAStallAndOffersTheInstall() throws Exception {
        Application app = fetchConfig();
        // The first answer stalls part way, past the app's read timeout: the app retries from there.
        AppServer.apkStallAt = 40_000;

        // Passing true forces the check and starts the service.
        KTNTService.Companion.checkUpdate(app, true);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(KTNTService.class.getName(), start.getComponent().getClassName());
        // Once a day unless asked for.
        KTNTService.Companion.checkUpdate(app, false);
        // The second call does not force the check and starts nothing, because a check already
        // happened today.
        assertNull(shadowOf(app).getNextStartedService());

        // The service is built from the recorded start intent, because Robolectric only records
        // service starts.
        Robolectric.buildService(KTNTService.class, start).create().startCommand(0, 1);
        Intent install = null;
        // Waits for up to 120 s of wall time so the read timeout can expire and the retry can
        // finish.
        long end = System.currentTimeMillis() + 120_000L;
        while (install == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(-1, AppServer.apkStallAt);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is offered through the app's FileProvider authority, not as a file URI.
        assertEquals("content://com.quamevel.vpn/files/" + AppServer.APK_NAME, install.getData().toString());
        // An exact byte match shows that the resumed parts were joined with no gap or overlap.
        assertArrayEquals(AppServer.APK, Files.readAllBytes(KTNTService.Companion.currentApkFile().toPath()));
    }

    @Test
    public void aResumeAnsweredWholeOrUnderAnotherETagStartsTheFileOver() throws Exception {
        Application app = fetchConfig();
        File apk = KTNTService.Companion.currentApkFile();
        String url = ConfigManager.INSTANCE.fetchValue(ConfigKeys.APK_URL, false);

        // A server without ranges answers the resume with the whole file.
        Files.write(apk.toPath(), Arrays.copyOf(AppServer.APK, 30_000));
        // The stored ETag matches the file, so only the whole-file answer to the range request
        // makes the service start over.
        KTNTService.Companion.setEtagStore("\"apk-2\"");
        ConfigManager.cache.getConfigJson().put(ConfigKeys.APK_URL, url.replace("/download/", "/download/whole/"));
        // The whole/ path serves the full file even when a range is asked for.
        assertNotNull(runService(app).install);
        assertArrayEquals(AppServer.APK, Files.readAllBytes(apk.toPath()));

        // The part came from an older file.
        KTNTService.Companion.setDownloading(false);
        // These zero bytes stand for a partial file under an ETag that no longer matches, so
        // resuming from byte 30,000 would produce a corrupt file.
        Files.write(apk.toPath(), new byte[30_000]);
        KTNTService.Companion.setEtagStore("\"apk-1\"");
        ConfigManager.cache.getConfigJson().put(ConfigKeys.APK_URL, url);
        assertNotNull(runService(app).install);
        assertArrayEquals(AppServer.APK, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void theServiceStopsOnceItOffersTheInstallOrFails() throws Exception {
        Application app = fetchConfig();
        // A complete APK is already in place, so the service can offer the install and stop.
        Files.write(KTNTService.Companion.currentApkFile().toPath(), AppServer.APK);
        Run run = runService(app);
        assertNotNull(run.install);
        assertTrue(run.stopped());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The update notification is posted along with the install offer.
        assertNotNull(shadowOf(notices).getNotification(NotificationConst.UPDATE_ID));

        // The config names a file that the server does not have.
        KTNTService.Companion.setDownloading(false);
        String url = ConfigManager.INSTANCE.fetchValue(ConfigKeys.APK_URL, false);
        ConfigManager.cache.getConfigJson().put(ConfigKeys.APK_URL, url + "-missing");
        // The old file is deleted so a leftover complete APK cannot satisfy the second run.
        KTNTService.Companion.currentApkFile().delete();
        run = runService(app);
        // The missing file yields no install, yet the service still stops itself.
        assertNull(run.install);
        assertTrue(run.stopped());
    }

    /**
     * Fetches the config. The service's folder and flag and FileProvider's roots are kept per
     * process, so they are set for this test's files.
     */
    private static Application fetchConfig() throws Exception {
        AndroidKeyStoreStandIn.install();
        ServerStandIn.start();
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        ConfigManager.cache.fetchConfig(0, null, ok -> { fetched.set(ok); return Unit.INSTANCE; });
        // Waits for the config before the service reads its APK URL.
        ServerStandIn.await(fetched);
        Application app = RuntimeEnvironment.getApplication();
        KTNTService.Companion.setApkDir(app.getFilesDir());
        // A flag left set by an earlier test would block the next download.
        KTNTService.Companion.setDownloading(false);
        // FileProvider keeps resolved roots in a static cache. Clearing it makes the roots resolve
        // against this test's files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return app;
    }

    /**
     * Holds the service's shadow and the install intent, if one was started.
     */
    private static final class Run {
        ShadowService service;
        Intent install;

        /** Whether the service stops itself within 5 s. */
        boolean stopped() throws InterruptedException {
            long end = System.currentTimeMillis() + 5_000L;
            while (!service.isStoppedBySelf() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            return service.isStoppedBySelf();
        }
    }

    /** Starts the service and waits until it offers the install or stops, at most 30 s. */
    private static Run runService(Application app) throws InterruptedException {
        Run run = new Run();
        // The command is delivered with start id 1, as a first start would be.
        run.service = shadowOf(Robolectric.buildService(KTNTService.class).create().startCommand(0, 1).get());
        long end = System.currentTimeMillis() + 30_000L;
        // The loop ends on an install, on the service stopping itself, or after 30 s.
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            run.install = shadowOf(app).getNextStartedActivity();
        } while (run.install == null && !run.service.isStoppedBySelf() && System.currentTimeMillis() < end);
        // One more read catches an activity started after the last poll but before the stop was
        // seen.
        if (run.install == null) {
            run.install = shadowOf(app).getNextStartedActivity();
        }
        return run;
    }
}
