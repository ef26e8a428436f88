/*
 * Answers whether a log destination is switched on by reading the bitmask
 * state.logConfig.destinations after checkInitialized. CONSOLE_ENABLED (kind 0) tests CONSOLE's
 * bit and FILE_ENABLED (kind 1) tests FILE's bit, and each result is boxed as a Boolean.
 */
package app.lifecycle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class LogTargetEnabledCheck extends Lambda implements Function0 {
    public static final LogTargetEnabledCheck CONSOLE_ENABLED = new LogTargetEnabledCheck(0);
    public static final LogTargetEnabledCheck FILE_ENABLED = new LogTargetEnabledCheck(1);
    /**
     * Only 0 and 1 are handled; any other value passed to the public constructor makes invoke end
     * in throw null.
     */
    public final int kind;

    @Override
    public final Object invoke() {
        int mode = this.kind;
        if (mode != 0) {
            if (mode != 1) {
                throw null;
            }
            AppContext.Companion.checkInitialized(AppContext.companion);
            AppContext.State state = AppContext.state;
            if (state == null) {
                j_2.k();
                throw null;
            }
            boolean enabled = true;
            // A zero AND result means FILE's bit is absent from the mask, so the answer flips to
            // false. A mask of 0 gives false for both kinds.
            if ((state.logConfig.destinations & AppContext.LogDestination.FILE.value) <= 0) {
                enabled = false;
            }
            return Boolean.valueOf(enabled);
        }
        AppContext.Companion.checkInitialized(AppContext.companion);
        AppContext.State state = AppContext.state;
        if (state == null) {
            j_2.k();
            throw null;
        }
        int destinations = state.logConfig.destinations;
        AppContext.LogDestination console = AppContext.LogDestination.CONSOLE;
        boolean enabled = true;
        // On when the mask has CONSOLE's bit: destinations 3 gives true, destinations 2 gives
        // false.
        if ((destinations & console.value) <= 0) {
            enabled = false;
        }
        return Boolean.valueOf(enabled);
    }

    public LogTargetEnabledCheck(int kind) {
        super(0);
        this.kind = kind;
    }
}
