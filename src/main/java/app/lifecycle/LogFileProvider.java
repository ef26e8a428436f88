/*
 * Hands out one of two File values from AppContext.state, picked by kind: FILE (0) returns
 * state.file and DIRECTORY (1) returns state.directory. Both paths call checkInitialized, then
 * require the state and the chosen File to be non-null.
 */
package app.lifecycle;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class LogFileProvider extends Lambda implements Function0 {
    public static final LogFileProvider FILE = new LogFileProvider(0);
    public static final LogFileProvider DIRECTORY = new LogFileProvider(1);
    /**
     * Set once at construction. The public constructor accepts any int, but only 0 and 1 lead to a
     * value.
     */
    public final int kind;

    @Override
    public final Object invoke() {
        int mode = this.kind;
        if (mode != 0) {
            if (mode != 1) {
                // Any kind other than 0 or 1 ends here in throw null, which raises
                // NullPointerException.
                throw null;
            }
            AppContext.Companion.checkInitialized(AppContext.companion);
            AppContext.State state = AppContext.state;
            if (state == null) {
                j_2.k();
                throw null;
            }
            File file = state.directory;
            if (file == null) {
                j_2.k();
                throw null;
            }
            return file;
        }
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        File file = state.file;
        if (file == null) {
            j_2.k();
            throw null;
        }
        return file;
    }

    public LogFileProvider(int kind) {
        super(0);
        this.kind = kind;
    }
}
