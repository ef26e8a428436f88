/*
 * Runs at startup to request a string Task from Firebase Messaging and to track install and
 * upgrade by version code. The version codes and first-open time live in AppConfig delegated
 * properties, indexed 0 for first-open time, 1 for first-open code and 2 for last-open code. A
 * stored first-open code of 0 triggers the first-run path and onFirstRun. Afterwards, a last-open
 * code below the running version triggers onUpgrade with the old code and stores the new one.
 */
package app.push;

import android.content.pm.PackageManager;

import app.config.AppConfig;
import app.json.FileLogger;
import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import d.d.d.v.t;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public final class StartupTask implements Runnable {
    /**
     * Either callback may be null, in which case that event is simply skipped.
     */
    public final Function0 onFirstRun;
    public final Function1 onUpgrade;

    @Override
    public final void run() {
        FirebaseMessaging messaging;
        synchronized (FirebaseMessaging.class) {
            messaging = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        d.d.d.r.a.a instanceId = messaging.b;
        Task<String> tokenTask;
        // The Task comes either from field b's a() or, when b is null, from a TaskCompletionSource
        // handed to t, which runs on executor h; either way the same listener receives it.
        if (instanceId != null) {
            tokenTask = instanceId.a();
        } else {
            TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
            messaging.h.execute(new t(messaging, taskSource));
            tokenTask = taskSource.getTask();
        }
        tokenTask.addOnCompleteListener(TokenCompleteListener.INSTANCE);
        AppConfig appConfig = AppConfig.instance;
        AppPrefDelegate firstOpenCodeDelegate = AppConfig.firstOpenCodeProp;
        KProperty[] properties = AppConfig.delegatedProperties;
        int firstOpenCode = ((Number) firstOpenCodeDelegate.getValue(appConfig, properties[1])).intValue();
        int currentVersionCode = -1;
        // First launch: remember the installed version and the time
        if (firstOpenCode == 0) {
            int versionCode;
            try {
                AppContext.Companion app = AppContext.Companion;
                versionCode = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
                // A failed lookup stores -1, which is non-zero, so the first-run path is not taken
                // again on the next launch.
                versionCode = -1;
            }
            firstOpenCodeDelegate.setValue(appConfig, properties[1], versionCode);
            int lastVersionCode;
            try {
                AppContext.Companion app = AppContext.Companion;
                lastVersionCode = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
                lastVersionCode = -1;
            }
            AppConfig.lastOpenCodeProp.setValue(appConfig, properties[2], lastVersionCode);
            long currentTimeMillis = System.currentTimeMillis();
            AppConfig.firstOpenTimeProp.setValue(appConfig, properties[0], currentTimeMillis);
            Function0 onFirstRun = this.onFirstRun;
            if (onFirstRun != null) {
                onFirstRun.invoke();
            }
        }
        int lastOpenCode = appConfig.getLastOpenCode();
        int versionCode;
        try {
            AppContext.Companion app = AppContext.Companion;
            versionCode = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
            // With a failed lookup versionCode is -1, so lastOpenCode < -1 is false for any stored
            // code of -1 or more and no upgrade is reported.
            versionCode = -1;
        }
        // Upgraded since the last launch: report the previous version and store the new one
        if (lastOpenCode < versionCode) {
            Function1 onUpgrade = this.onUpgrade;
            if (onUpgrade != null) {
                // Called with the code from before this upgrade, e.g. 42 when moving to 45; the
                // store below then makes it 45 so the callback fires once per upgrade.
                onUpgrade.invoke(appConfig.getLastOpenCode());
            }
            try {
                AppContext.Companion app = AppContext.Companion;
                // The version is read again here; if that lookup fails, currentVersionCode keeps
                // its initial -1 and -1 is stored.
                currentVersionCode = app.getContext().getPackageManager().getPackageInfo(app.getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTSys", e);
            }
            AppConfig.lastOpenCodeProp.setValue(appConfig, properties[2], currentVersionCode);
        }
    }

    public StartupTask(Function0 onFirstRun, Function1 onUpgrade) {
        this.onFirstRun = onFirstRun;
        this.onUpgrade = onUpgrade;
    }
}
