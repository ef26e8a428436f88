/*
 * Logs a startup choice as an analytics event and then opens the main activity through the outer
 * object of a StartupOptionHandler target.
 */
package unnamed;

import app.config.AnalyticsLogger;

public final class StartupTask implements Runnable {
    @Override
    public final void run() {
        if (mode != 0) {
            if (mode != 1) {
                // Any other mode throws a NullPointerException before anything is logged.
                throw null;
            }

            // The event is logged before the activity is started.
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "startup_custom", false, 2);
            ((StartupOptionHandler) target).outer.startMainActivity();
        } else {

            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "startup_min", false, 2);
            ((StartupOptionHandler) target).outer.startMainActivity();
        }
    }

    public StartupTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // 0: minimal startup, 1: custom startup
    public final int mode;
    public final Object target;
}
