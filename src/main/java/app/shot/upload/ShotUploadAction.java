/*
 * Performs the shot list upload once the server check allows it. It marks the upload as running,
 * then builds a text list of each free server's country, resolved address and latency, followed by
 * the device summary. That list is written to the shot file through ShotUploadWriter, and the file
 * is uploaded with the same device fields as the check. ShotCheckCallback handles the reply and
 * clears isUploading, while a failure during the list build clears it here. Both uploadShotList
 * and this method test that flag to turn away overlapping runs.
 */
package app.shot.upload;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.core.base.App;
import app.device.DeviceInfo;
import app.json.FileLogger;
import app.core.base.infra.http.HttpClient;
import app.core.base.infra.http.UploadRequest;
import app.core.client.data.guard.LatencyTester;
import app.guard.ProfileManager;
import model.ServerConfig;
import app.core.client.probe.HostResolver;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import m.o_2;
import m.v.b.l_2;
import m.v.c.j_2;
import m.v.c.k_2;

public final class ShotUploadAction extends k_2 implements l_2<Boolean, o_2> {
    public static final ShotUploadAction INSTANCE = new ShotUploadAction();

    public ShotUploadAction() {
        super(1);
    }

    @Override
    public Object invoke(Object checked) {
        this.invoke(((Boolean) checked).booleanValue());
        return o_2.a;
    }

    public final void invoke(boolean checked) {
        // A refused check or an upload already in progress ends here; isUploading stays as the
        // running upload left it.
        if (!checked || ShotListUploader.isUploading) {
            FileLogger.INSTANCE.logInfoWithTag("KTUploadShotList", "upload shot check state limited");
        } else {
            // The flag is set before the slow resolve and latency work, so a second call in the
            // meantime is turned away.
            ShotListUploader.isUploading = true;
            // The text lives in a Ref.ObjectRef because ShotUploadWriter receives the holder, not
            // the string.
            Ref.ObjectRef content = new Ref.ObjectRef();
            content.element = "";

            // Lists every free server with its resolved address and latency, then the device details.
            try {
                for (ServerConfig p : ProfileManager.freeProvider.getServers()) {
                    HostResolver resolver = HostResolver.instance;
                    j_2.b(p, "p");
                    String ip = resolver.resolveHost(p);
                    // Each row is country, resolved address and latency, separated by two tabs and
                    // ended with CRLF; for example, a server with country DE adds DE, two tabs,
                    // its address, two tabs, its latency, then CRLF.
                    content.element = (String) content.element + p.country + "\t\t" + ip + "\t\t" + LatencyTester.INSTANCE.getLatency(p, true) + "\r\n";
                }

                // A blank line separates the server rows from the device summary.
                content.element = (String) content.element + "\r\n" + DeviceInfo.INSTANCE.getSummary();
                // The file is written here, so the upload below attaches the list just built.
                new ShotUploadWriter(content).run();
            } catch (Exception ignored) {
                // No fresh list was written, so nothing is uploaded.
                ShotListUploader.isUploading = false;
                return;
            }

            UploadRequest request = new UploadRequest<>(String.class);
            request.url = "https://config.example/upload_shot_list";
            // These params repeat the check request's fields, as strings, since they are sent as
            // form values here.
            HashMap<String, String> params = new HashMap<>();
            DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
            params.put("country", deviceInfo.getSimCountry());
            Locale locale = Locale.getDefault();
            j_2.b(locale, "Locale.getDefault()");
            String lang = locale.getLanguage();
            j_2.b(lang, "Locale.getDefault().language");
            Locale locale0 = Locale.US;
            j_2.b(locale0, "Locale.US");
            lang = lang.toUpperCase(locale0);
            j_2.d(lang, "(this as java.lang.String).toUpperCase(locale)");
            params.put("lang", lang);
            App.Companion app = App.Companion;
            params.put("pkg", app.getContext().getPackageName());
            // This is the same hashed device id as in the check, converted to text.
            params.put("device", String.valueOf(Math.abs(deviceInfo.getAndroidId().hashCode())));
            int versionCode;
            try {
                PackageInfo pInfo = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0);
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
                versionCode = -1;
            }
            params.put("version", String.valueOf(versionCode));
            request.params = params;
            File file = ShotListUploader.INSTANCE.getShotFile();
            // The upload needs the shot file path; with none, this branch throws and no request is
            // enqueued.
            if (file == null) {
                j_2.k();
                throw null;
            }
            // The freshly written file is attached under the part name shot.
            request.files = MapsKt.mapOf(new Pair<>("shot", file));
            request.timeout = 10000;
            request.retry = false;
            // The reply goes to ShotCheckCallback, which removes the file on success and clears
            // isUploading.
            request.callback = ShotCheckCallback.INSTANCE;
            HttpClient.INSTANCE.enqueue(request);
        }

    }
}
