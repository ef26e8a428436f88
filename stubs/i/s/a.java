package i.s;

/**
 * The shrunk name of androidx.preference.PreferenceDataStore, on the platform's own
 * PreferenceDataStore (the same interface); f is putBoolean.
 */
public abstract class a implements android.preference.PreferenceDataStore {
    public final void f(String key, boolean value) {
        putBoolean(key, value);
    }
}
