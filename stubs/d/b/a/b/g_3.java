package d.b.a.b;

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
 * Stand-in for the shrunk name of the shadowsocks core's Core: f() starts, g() stops and e()
 * reloads the VPN service; it holds the app, its device-protected storage and the intent that the
 * service notifications open (configureIntent: the app sets it to a LauncherIntentFactory).
 */
public final class g_3 {
    public static Function1<Context, PendingIntent> configureIntent;
    private static Application storageOwner;
    private static Context deviceStorage;

    private g_3() {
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

    /** startService */
    public static void f() {
        ContextCompat.startForegroundService(getApp(), new Intent(getApp(), VpnService.class));
    }

    /** stopService */
    public static void g() {
        getApp().sendBroadcast(new Intent(VpnService.ACTION_CLOSE).setPackage(getApp().getPackageName()));
    }

    /** reloadService */
    public static void e() {
        getApp().sendBroadcast(new Intent(VpnService.ACTION_RELOAD).setPackage(getApp().getPackageName()));
    }
}
