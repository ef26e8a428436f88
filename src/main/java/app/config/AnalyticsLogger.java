/*
 * Sends events and user properties to Firebase Analytics through one FirebaseAnalytics instance.
 * That instance is obtained once, when the class loads, from the context AppContext supplies.
 */
package app.config;

import android.os.Bundle;

import app.lifecycle.AppContext;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {
    public static final AnalyticsLogger instance = new AnalyticsLogger();
    public static final FirebaseAnalytics analytics;

    public static void logEvent(AnalyticsLogger logger, String key, boolean newVal, int mask) {
        analytics.a.c(null, key, null, false, true, null);
    }


    /**
     * Wraps the pair in a Bundle with one entry, keyed by the same key that names the event. It
     * then makes the same call that logEvent makes, which passes a null bundle instead.
     */
    public final void logEventWithValue(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        analytics.a.c(null, key, bundle, false, true, null);
    }

    /**
     * Sets an analytics user property.
     */
    public final void setProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }

    static {
        analytics = FirebaseAnalytics.getInstance(AppContext.Companion.getContext());
    }
}
