/*
 * Keeps two static counters on AppContext in step with the activity lifecycle: create and destroy
 * move createdActivityCount up and down by one, and start and stop do the same for
 * startedActivityCount. The counts move only while this object is registered as the application's
 * lifecycle callbacks. The remaining callbacks change no state.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Objects;

import m.v.c.j_2;

// Counts created and started activities.
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        j_2.f(activity, "p0");
        // Objects.requireNonNull throws NullPointerException when AppContext.companion is null, so
        // in that case the counter is left untouched.
        Objects.requireNonNull(AppContext.companion);
        AppContext.createdActivityCount = AppContext.createdActivityCount + 1;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        j_2.f(activity, "activity");
        Objects.requireNonNull(AppContext.companion);
        AppContext.createdActivityCount = AppContext.createdActivityCount - 1;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause, resume and save-state only hand their arguments to j_2.f.
        j_2.f(activity, "p0");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        j_2.f(activity, "p0");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        j_2.f(activity, "activity");
        j_2.f(bundle, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        j_2.f(activity, "activity");
        Objects.requireNonNull(AppContext.companion);
        AppContext.startedActivityCount = AppContext.startedActivityCount + 1;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        j_2.f(activity, "activity");
        Objects.requireNonNull(AppContext.companion);
        AppContext.startedActivityCount = AppContext.startedActivityCount - 1;
    }
}
