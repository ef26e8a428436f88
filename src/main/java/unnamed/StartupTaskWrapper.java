/*
 * Logs a startup choice as an analytics event and then starts the main activity, reached from a
 * DecorPostAction target through its callback's activity.
 */
package unnamed;

import app.config.AnalyticsLogger;
import app.luckydraw.DecorPostAction;

public final class StartupTaskWrapper implements Runnable {
    @Override
    public final void run() {
        if (mode != 0) {
            if (mode != 1) {
                // Modes other than 0 and 1 throw a NullPointerException and start nothing.
                throw null;
            }

            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "startup_custom", false, 2);
            ((DecorPostAction) target).callback.activity.startMainActivity();
        } else {

            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "startup_min", false, 2);
            ((DecorPostAction) target).callback.activity.startMainActivity();
        }
    }

    /**
     * The target must be a DecorPostAction, or the cast inside run fails.
     */
    public StartupTaskWrapper(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // 0: minimal startup, 1: custom startup
    public final int mode;
    public final Object target;
}
