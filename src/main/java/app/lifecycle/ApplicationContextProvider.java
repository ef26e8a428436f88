package app.lifecycle;

import m.v.b.a;
import m.v.c.j_2;
import m.v.c.k_2;

/**
 * Returns the context obtained from the stored Application's getApplicationContext, not the
 * Application object itself.
 */
public final class ApplicationContextProvider extends k_2 implements a {
    public static final ApplicationContextProvider INSTANCE = new ApplicationContextProvider();

    @Override
    public Object invoke() {
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        return state.application.getApplicationContext();
    }

    public ApplicationContextProvider() {
        super(0);
    }
}
