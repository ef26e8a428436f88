package app.lifecycle;

import m.v.b.a;
import m.v.c.j_2;
import m.v.c.k_2;

/**
 * Returns the config from the shared state; a null config is passed through unchanged.
 */
public final class ConfigProvider extends k_2 implements a {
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
