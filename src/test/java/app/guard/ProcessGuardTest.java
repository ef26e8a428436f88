/*
 * Checks that ProcessGuard.enforceRestrictions kills the current process and finishes the given
 * activity when its check fails, as it does in a Robolectric app.
 */
package app.guard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProcessGuardTest {
    @Test
    public void anAppWithoutItsNativeLibrariesIsKilledAndItsScreenFinished() {
        // Robolectric's app has no native library folder, so the tamper check fails.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessGuard.enforceRestrictions(activity);
        // Idling the main looper lets any posted part of the enforcement run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(activity.isFinishing());
    }
}
