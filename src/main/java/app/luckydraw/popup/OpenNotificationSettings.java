package app.luckydraw.popup;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.feedback.dialog.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

/**
 * Opens the app's notification settings and falls back to its app details screen.
 */
public final class OpenNotificationSettings extends Lambda implements Function1 {

    public final BaseDialog dialog;

    public OpenNotificationSettings(BaseDialog baseDialog) {
        super(1);
        this.dialog = baseDialog;
    }

    @Override // Function1
    public Object invoke(Object obj) {
        BaseDialog baseDialog = (BaseDialog) obj;
        j_2.f(baseDialog, "it");

        // the settings are opened for the activity of the dialog this handler was created with
        Activity activity = this.dialog.activity;

        Intent intent2 = new Intent();
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent2.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent2.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            j_2.b(activity.getApplication(), "activity.application");
            intent2.putExtra(Settings.EXTRA_CHANNEL_ID, activity.getApplication().getApplicationInfo().uid);
            // "app_package" and "app_uid" are set next to the standard extras, so both naming
            // schemes are present.
            intent2.putExtra("app_package", activity.getPackageName());
            j_2.b(activity.getApplication(), "activity.application");
            intent2.putExtra("app_uid", activity.getApplication().getApplicationInfo().uid);
            activity.startActivity(intent2);
        } catch (Exception e) {
            e.printStackTrace();
            // The same intent, with its flag and the extras already added, is redirected to the
            // app details screen, which reads the app from a package: URI. An exception from this
            // second start is not caught.
            intent2.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent2.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent2);
        }

        return Unit.INSTANCE;
    }
}
