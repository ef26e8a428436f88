package com.github.shadowsocks;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.directboot.DeviceProtectedApplication;
import app.lifecycle.AppContext;

import com.github.shadowsocks.bg.VpnService;

import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the shadowsocks core's Core: starts, stops and reloads the VPN service; it holds the
 * app, its device-protected storage and the intent that the service notifications open
 * (configureIntent: the app sets it to a LauncherIntentFactory).
 */
public final class Core {
    public static Function1<Context, PendingIntent> configureIntent;
    private static Application storageOwner;
    private static Context deviceStorage;

    private Core() {
    }

    public static Application getApp() {
        return AppContext.state.application;
    }

    /** Storage that can be read before the user first unlocks (API 24 on); the app's own before. */
    public static synchronized Context getDeviceStorage() {
        Application app = getApp();
        if (storageOwner != app) {
            storageOwner = app;
            deviceStorage = Build.VERSION.SDK_INT >= 24 ? new DeviceProtectedApplication(app) : app;
        }
        return deviceStorage;
    }

    public static PendingIntent pendingIntent(Context context) {
        return configureIntent.invoke(context);
    }

    public static void startService() {
        ContextCompat.startForegroundService(getApp(), new Intent(getApp(), VpnService.class));
    }

    public static void stopService() {
        getApp().sendBroadcast(new Intent(VpnService.ACTION_CLOSE).setPackage(getApp().getPackageName()));
    }

    public static void reloadService() {
        getApp().sendBroadcast(new Intent(VpnService.ACTION_RELOAD).setPackage(getApp().getPackageName()));
    }
}
