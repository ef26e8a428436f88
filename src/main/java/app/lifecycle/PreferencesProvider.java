/*
 * Returns the SharedPreferences to use. After AppContext.Companion.checkInitialized it takes
 * state.preferences, and when that is null it asks the companion for defaultPreferences instead. A
 * null state ends in j_2.k() and throw null.
 */
package app.lifecycle;

import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class PreferencesProvider extends Lambda implements Function0 {
    public static final PreferencesProvider INSTANCE = new PreferencesProvider();

    @Override
    public Object invoke() {
        // The same companion object serves both the initialization check and the fallback.
        AppContext.Companion companion = AppContext.companion;
        AppContext.Companion.checkInitialized(companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        SharedPreferences sharedPreferences = state.preferences;
        // Falls back to the default preferences when none were configured.
        return sharedPreferences == null ? companion.defaultPreferences() : sharedPreferences;
    }

    public PreferencesProvider() {
        super(0);
    }
}
