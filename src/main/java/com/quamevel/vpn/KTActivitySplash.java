/*
 * Splash screen that picks one of three startup paths and then opens KTActivityMain. On first
 * launch it pings every provider's servers and refreshes DNS config with a callback. After a
 * version change it refreshes remote config before the DNS config. Otherwise it refreshes DNS
 * config without waiting and opens the main screen after two seconds. The first-launch and
 * version-change paths also post a 10-second SplashTask as a fallback. Every path ends in
 * startMainActivity, which returns early once the activity is finishing or destroyed, so a second
 * scheduled task cannot open the main screen twice.
 */
package com.quamevel.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quamevel.kutogroup.activity.KTActivityBase;

import ads.manager.InterstitialManager;
import app.lifecycle.AppContext;
import app.device.DeviceInfo;
import app.device.ResourceUtils;
import app.device.SystemUtils;
import app.config.AnalyticsLogger;
import app.config.AppConfig;
import app.config.ConfigManager;
import app.config.TaskCanceledCallback;
import app.config.TaskCompleteCallback;
import app.config.TaskFailureCallback;
import app.luckydraw.DecorPostAction;
import app.luckydraw.StartupCallback;
import app.guard.ProcessGuard;
import app.guard.ProfileManager;
import app.guard.ServerPinger;
import settings.Settings2;
import unnamed.StartupOptionHandler;
import unnamed.StartupTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class KTActivitySplash extends KTActivityBase {

    /**
     * Left empty, so the back key does nothing while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_startup;
    }

    @Override
    public void initView(View view) {
        // Queued before the brought-to-front check, so this VPN preparation task is posted even
        // when the activity finishes just below.
        view.post(new SplashTask(0, this));
        // When AppContext counts more than one created activity and the launch intent carries
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash closes at once and runs none of the startup
        // work below.
        if (AppContext.createdActivityCount > 1) {
            Intent intent = getIntent();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
                finish();
                return;
            }
        }
        InterstitialManager.lastShownTime = 0L;
        SystemUtils.INSTANCE.setStatusBarColor(this, ResourceUtils.INSTANCE.getColor(R.color.color_header_bg));
        ProcessGuard.enforceRestrictions(this);
        // Start time shared by both callbacks below; the first-launch callback measures elapsed
        // time against it to pad the splash.
        long currentTimeMillis = System.currentTimeMillis();
        Settings2 settings2 = Settings2.INSTANCE;
        if (settings2.getFirstLaunch()) {
            // 86400000 ms is 24 hours, so the day is stored only when the install is at least a
            // day old.
            if (System.currentTimeMillis() - SystemUtils.INSTANCE.getAppInstallTime() > 86400000L) {
                Calendar instance = Calendar.getInstance();
                // Calendar.DATE is the day of the month (1 to 31), not a full date.
                settings2.setLastBoosterDay(instance.get(Calendar.DATE));
            }
            Window window = getWindow();
            // Fallback for the first-launch path: after 10 seconds mode 1 logs startup_max and
            // opens the main screen, even if the DNS callback has not run.
            window.getDecorView().postDelayed(new SplashTask(1, this), 10000L);
            ProfileManager profileManager = ProfileManager.INSTANCE;
            ServerPinger serverPinger = ServerPinger.INSTANCE;
            // The three providers pinged here are the same ones the home, UDP and VIP fragments
            // list.
            serverPinger.pingAll(ProfileManager.freeProvider);
            serverPinger.pingAll(ProfileManager.kcpProvider);
            serverPinger.pingAll(ProfileManager.vipProvider);
            profileManager.refreshDnsConfig(600L, new StartupOptionHandler(this) {
                @Override
                public Unit invoke(Boolean obj) {
                    if (obj.booleanValue()) {
                        AnalyticsLogger analyticsLogger = AnalyticsLogger.instance;
                        analyticsLogger.logEventWithValue("listen_remote_success", DeviceInfo.INSTANCE.getSummary());
                    } else {
                        AnalyticsLogger analyticsLogger2 = AnalyticsLogger.instance;
                        analyticsLogger2.logEventWithValue("listen_remote_failed", DeviceInfo.INSTANCE.getSummary());
                    }
                    // Keep the splash visible for at least two seconds in total
                    long elapsed = System.currentTimeMillis() - currentTimeMillis;
                    // Example: if the callback runs 500 ms after the start time, the task is
                    // delayed by 1500 ms; at 2300 ms it is posted with no delay.
                    if (elapsed < 2000L) {
                        Window window2 = KTActivitySplash.this.getWindow();
                        window2.getDecorView().postDelayed(new StartupTask(0, this), 2000L - elapsed);
                    } else {
                        Window window3 = KTActivitySplash.this.getWindow();
                        window3.getDecorView().post(new StartupTask(1, this));
                    }
                    return Unit.INSTANCE;
                }
            });
            // Cleared right after scheduling, without waiting for the callback, so the next launch
            // takes the version or normal path.
            settings2.setFirstLaunch(false);
            return;
        }
        long versionCode = SystemUtils.INSTANCE.getVersionCode();
        // Taken when the installed version code differs from the one AppConfig recorded at the
        // last open.
        if (versionCode != AppConfig.instance.getLastOpenCode()) {
            Window window2 = getWindow();
            // Fallback for the version-change path: mode 2 opens the main screen after 10 seconds
            // whatever the config outcome.
            window2.getDecorView().postDelayed(new SplashTask(2, this), 10000L);
            // Each version change resets the lucky draw chance count to 2.
            settings2.setLuckyDrawChanceCount(2);
            ConfigManager configManager = ConfigManager.INSTANCE;
            Function1<Boolean, Unit> callback = new StartupCallback(currentTimeMillis, this) {
                @Override
                public Unit invoke(Boolean obj) {
                    // Only a true result goes on to the DNS refresh; on false this override does
                    // nothing more, leaving the 10-second fallback to open the main screen.
                    if (obj.booleanValue()) {
                        ProfileManager.INSTANCE.refreshDnsConfig(0L, new DecorPostAction(this));
                    }
                    return Unit.INSTANCE;
                }
            };
            ConfigManager.ConfigCache configCache = ConfigManager.cache;
            // With a cache object present, its stored config is cleared and the callback runs at
            // once with true, so no remote task is started.
            if (configCache != null) {
                configCache.set__remote_config_cache__("");
                configCache.setConfigJson(null);
                callback.invoke(Boolean.TRUE);
                return;
            }
            // No cached config: run the remote config task and report its outcome to the callback
            FirebaseRemoteConfig remoteConfig = configManager.getConfig();
            Task<Void> task = Tasks.call(remoteConfig.executor, new d.d.d.x.b(remoteConfig));
            TaskCompleteCallback completeCallback = new TaskCompleteCallback<>(callback);
            Executor executor = TaskExecutors.MAIN_THREAD;
            // All three listeners are delivered on the main thread and wrap the same callback.
            task.addOnCompleteListener(executor, completeCallback);
            task.addOnFailureListener(executor, new TaskFailureCallback(callback));
            task.addOnCanceledListener(executor, new TaskCanceledCallback(callback));
            return;
        }
        // Normal path: the DNS refresh gets no callback, and mode 3 opens the main screen after a
        // fixed two seconds.
        ProfileManager.INSTANCE.refreshDnsConfig(600L, null);
        Window window3 = getWindow();
        window3.getDecorView().postDelayed(new SplashTask(3, this), 2000L);
    }

    @Override
    public String getLogTag() {
        return "KTActivitySplash";
    }

    /**
     * Copies the launching intent's action, data and extras onto the new intent, so whatever the
     * splash was started with reaches KTActivityMain.
     */
    public final void startMainActivity() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent(this, KTActivityMain.class);
        Intent intentForAction = getIntent();
        intent.setAction(intentForAction.getAction());
        Intent intentForData = getIntent();
        intent.setData(intentForData.getData());
        Intent intentForExtras = getIntent();
        Bundle extras = intentForExtras.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
