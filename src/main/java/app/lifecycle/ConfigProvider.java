/*
 * Returns AppContext.state.config after AppContext.Companion.checkInitialized. The config is
 * returned as stored, with no null check of its own, while a null state ends in j_2.k() and throw
 * null.
 */
package app.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class ConfigProvider extends Lambda implements Function0 {
    public static final ConfigProvider INSTANCE = new ConfigProvider();

    @Override
    public Object invoke() {
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        return state.config;
    }

    public ConfigProvider() {
        super(0);
    }
}
