/*
 * Runs the diagnostic shot list upload in two steps. uploadShotList posts an encoded check request
 * with the SIM country, upper-cased language, package, hashed device id and version code. Its
 * reply is handled by UploadResultCallback, which is given ShotUploadAction as the listener that
 * does the real upload. The isUploading flag and the stored last upload time, which are shared
 * with ShotUploadAction and ShotCheckCallback, gate the check. The shot file path is computed
 * lazily once and shared through getShotFile.
 */
package app.shot.upload;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.base.App;
import app.device.DeviceInfo;
import app.json.FileLogger;
import app.core.base.infra.http.HttpClient;
import app.core.base.infra.http.PostRequest;
import app.core.client.data.prefs.AppPreferences;

import java.io.File;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import m.v.b.l_2;
import m.v.c.j_2;

import org.json.JSONObject;

public final class ShotListUploader {
    /**
     * Set by ShotUploadAction when an upload starts and cleared by ShotCheckCallback or when
     * the list can't be built, so overlapping uploads are skipped.
     */
    public static boolean isUploading = false;
    /**
     * This is filled in the static block from ShotFileProvider and read only through getShotFile.
     */
    public static final Lazy shotFileLazy;
    public static final KProperty[] delegatedProperties = new KProperty[]{new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShotListUploader.class), "shotFile",
            "getShotFile()Ljava/io/File;")};

    public static final ShotListUploader INSTANCE;

    // Asks the server, at most once a day, whether the shot list should be uploaded.
    public final void uploadShotList() {
        try {
            final l_2 checkListener = ShotUploadAction.INSTANCE;
            // There are three gates: no upload is running, a shot file path exists, and more than
            // 86,400,000 ms (24 hours) have passed since the last recorded success. For example, a
            // last upload 23 hours ago gives an offset of 82,800,000, so the else branch runs
            // instead.
            if (!isUploading && getShotFile() != null && System.currentTimeMillis() - ((Number) AppPreferences.lastShotUploadTime$delegate.getValue(AppPreferences.INSTANCE, AppPreferences.$$delegatedProperties[24])).longValue() > 24 * 3600 * 1000) {
                JSONObject body = new JSONObject();
                DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
                body.put("country", deviceInfo.getSimCountry());
                Locale locale = Locale.getDefault();
                j_2.b(locale, "Locale.getDefault()");
                String lang = locale.getLanguage();
                j_2.b(lang, "Locale.getDefault().language");
                locale = Locale.US;
                j_2.b(locale, "Locale.US");
                // The language is upper-cased with Locale.US so the result does not depend on the
                // device locale's casing rules.
                lang = lang.toUpperCase(locale);
                j_2.d(lang, "(this as java.lang.String).toUpperCase(locale)");
                body.put("lang", lang);
                App.Companion app = App.Companion;
                body.put("pkg", app.getContext().getPackageName());
                // The Android ID is sent as the absolute value of its hash code rather than as the
                // raw string.
                body.put("device", Math.abs(deviceInfo.getAndroidId().hashCode()));
                int versionCode;
                // If the package lookup fails, version -1 is sent instead of aborting the check.
                try {
                    PackageInfo pInfo = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
                    versionCode = -1;
                }
                body.put("version", versionCode);
                PostRequest request = new PostRequest<>(String.class);
                request.url = "https://config.example/check_shot_list";
                // The JSON text goes through the app encoder before it is sent. The request has a
                // 10 second timeout and no retry.
                request.body = app.getEncoder().encode(body.toString());
                request.timeout = 10000;
                request.retry = false;
                request.callback = new UploadResultCallback(body, checkListener);
                HttpClient.INSTANCE.enqueue(request);
            } else {
                // The log records the flag and the milliseconds elapsed since the last success, to
                // explain a skipped run.
                FileLogger.INSTANCE.logInfoWithTag("KTUploadShotList", "ignore upload, loading flag: " + isUploading + ", offset=" + (System.currentTimeMillis() - ((Number) AppPreferences.lastShotUploadTime$delegate.getValue(AppPreferences.INSTANCE, AppPreferences.$$delegatedProperties[24])).longValue()));
                // Passing false makes ShotUploadAction skip the upload.
                checkListener.invoke(false);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The first call triggers ShotFileProvider; later calls return the same File.
     */
    public final File getShotFile() {
        return (File) shotFileLazy.getValue();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // INSTANCE is assigned before the lazy is created; ShotFileProvider itself runs only on
        // the first getShotFile call.
        ShotListUploader uploader = new ShotListUploader();
        INSTANCE = uploader;
        shotFileLazy = LazyKt.lazy(ShotFileProvider.INSTANCE);
    }
}
