/*
 * Reads one of two strings from AppContext.state after checkInitialized, picked by kind: NAME (0)
 * returns state.name and ID (1) returns state.id.
 */
package app.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class StateStringProvider extends Lambda implements Function0 {
    public static final StateStringProvider NAME = new StateStringProvider(0);
    public static final StateStringProvider ID = new StateStringProvider(1);
    public final int kind;

    @Override
    public final Object invoke() {
        int mode = this.kind;
        if (mode != 0) {
            if (mode != 1) {
                // Kinds other than 0 and 1 end in throw null.
                throw null;
            }
            AppContext.Companion.checkInitialized(AppContext.companion);
            AppContext.State state = AppContext.state;
            if (state == null) {
                j_2.k();
                throw null;
            }
            String str = state.id;
            if (str == null) {
                j_2.k();
                throw null;
            }
            return str;
        }
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        // Unlike the id branch, name is returned without a null check, so this branch can return
        // null.
        return state.name;
    }

    public StateStringProvider(int kind) {
        super(0);
        this.kind = kind;
    }

}
