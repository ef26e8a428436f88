/*
 * Supplies the application Context on demand. After AppContext.Companion.checkInitialized it reads
 * AppContext.state and returns its application's getApplicationContext(); a null state ends in
 * j_2.k() and throw null instead of a value.
 */
package app.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class ApplicationContextProvider extends Lambda implements Function0 {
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
