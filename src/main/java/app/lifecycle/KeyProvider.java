/*
 * Returns AppContext.state.key once AppContext.Companion.checkInitialized has run. The key itself
 * is not null-checked, but a null state ends in j_2.k() and throw null.
 */
package app.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class KeyProvider extends Lambda implements Function0 {
    public static final KeyProvider INSTANCE = new KeyProvider();

    @Override
    public Object invoke() {
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        return state.key;
    }

    public KeyProvider() {
        super(0);
    }
}
