/*
 * Runnable posted by KTActivitySplash whose mode selects the action.
 */
package com.quamevel.vpn;

import android.net.VpnService;

import app.config.AnalyticsLogger;

public final class SplashTask implements Runnable {
    /**
     * Modes 0 to 3 are handled, and every mode casts target to KTActivitySplash.
     */
    public final int mode;
    public final Object target;

    public SplashTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.mode;
        if (i == 0) {
            KTActivitySplash splash = (KTActivitySplash) this.target;
            try {
                // The intent that prepare returns is discarded, and any exception it throws is
                // ignored.
                VpnService.prepare(splash);
            } catch (Exception unused) {
            }
        } else if (i == 1) {
            AnalyticsLogger.logEvent(AnalyticsLogger.instance, "startup_max", false, 2);
            ((KTActivitySplash) this.target).startMainActivity();
        } else if (i == 2) {
            ((KTActivitySplash) this.target).startMainActivity();
        } else if (i == 3) {
            ((KTActivitySplash) this.target).startMainActivity();
        } else {
            // Any other mode ends here: throwing null raises a NullPointerException.
            throw null;
        }
    }
}
