/*
 * Robolectric checks that the running KTApplication sets up AppContext: the context is the
 * application, the handler runs on the main looper, the executor runs tasks, and the key has 16
 * entries. A second test checks that the created-activity count rises and falls with an activity's
 * lifecycle.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quamevel.vpn.KTApplication;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    @Test
    public void applicationSetsUpContextHandlerAndExecutor() throws Exception {
        KTApplication app = (KTApplication) org.robolectric.RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getContext());
        assertSame(Looper.getMainLooper(), AppContext.getHandler().getLooper());

        boolean[] ran = new boolean[1];
        AppContext.getHandler().post(() -> ran[0] = true);
        // Robolectric holds main-looper posts until the looper is idled, so the flag can only be
        // checked after idleMainLooper.
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);

        CountDownLatch done = new CountDownLatch(1);
        // Waits up to 5 seconds, since the executor may run the task on another thread.
        AppContext.getExecutor().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(16, AppContext.getKey().length);
    }

    @Test
    public void activityCountsFollowTheLifecycle() {
        // Counts are compared with their value at the start, because activities from earlier tests
        // may already be counted.
        int created = AppContext.createdActivityCount;
        org.robolectric.android.controller.ActivityController<android.app.Activity> controller =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).create().start();
        assertEquals(created + 1, AppContext.createdActivityCount);
        assertTrue(AppContext.startedActivityCount > 0);
        controller.stop().destroy();
        // Stopping and destroying the activity brings the created count back to where it started.
        assertEquals(created, AppContext.createdActivityCount);
        assertNotNull(AppContext.getPreferences());
    }
}
