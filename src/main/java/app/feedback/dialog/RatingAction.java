package app.feedback.dialog;

import android.content.Intent;
import android.net.Uri;

import app.config.AnalyticsLogger;
import app.config.AppConfig;
import app.lifecycle.AppContext;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * One class serves both buttons and picks its behaviour from type; okAction and cancelAction are
 * shared instances.
 */
public final class RatingAction extends Lambda implements Function1 {

    public final static RatingAction okAction = new RatingAction (0);
    public final static RatingAction cancelAction = new RatingAction (1);

    public RatingAction (int type) {
        // Arity 1: the handler receives the dialog as its single argument.
        super (1);
        this.type = type;
    }

    // type 0 opens the store page, type 1 only logs the cancel
    @Override
    public final Object invoke (Object dialog) {
        if (type != 0) {
            if (type == 1) {
                AnalyticsLogger.logEvent (AnalyticsLogger.instance, "dialog_five_star_cance", false,2);
                return Boolean.FALSE;
            }
            throw null;
        }

        AnalyticsLogger.logEvent (AnalyticsLogger.instance, "dialog_five_star_ok", false, 2);
        // The five-star flag is stored before the store is opened, so it stays set even if
        // starting the activity fails.
        AppConfig.instance.setFiveStarSetYet (true);

        AppContext.Companion app = AppContext.Companion;
        // %3D is the URL-encoded '=', so the referrer reads utm_source=<package name>.
        Uri uri = Uri.parse ("market://details?id=" + app.getContext().getPackageName() +
                "&referrer=utm_source" + "%3D" + app.getContext().getPackageName());
        Intent intent = new Intent (Intent.ACTION_VIEW, uri);
        // NEW_TASK is required because the activity is started from the application context, not
        // an Activity.
        intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);

        // Play Store first; if that throws, the package restriction is dropped so any market
        // handler can take the intent. With no market handler at all, nothing opens.
        try {
            intent.setPackage ("com.android.vending");
            app.getContext().startActivity (intent);
        } catch (Exception ignored) {
            intent.setPackage (null);
            try {
                AppContext.Companion.getContext().startActivity (intent);
            } catch (Exception noMarket) {
            }
        }
        return Boolean.FALSE;
    }

    public final int type;
}
