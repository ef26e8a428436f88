package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.quamevel.vpn.KTActivitySplash;
import com.quamevel.vpn.SplashTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.guard.ProfileManager;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import unnamed.StartupTask;
import unnamed.StartupTaskWrapper;

/**
 * Starts the launcher activity as Android does and follows its start path to the main screen.
 * ProcessGuard stays in force: this build has none of the core's native libraries, so it fires in
 * the splash; under Robolectric its kill is only recorded and its finish waits on the splash's
 * window with the splash's own start tasks (the window is not shown, so nothing has run yet).
 * The run begins behind the guard: once the config refresh has answered, it runs the splash's own
 * tasks (SplashTask, StartupTask, StartupTaskWrapper) in the order of their delays, until one opens
 * the main screen; the guard's finish stays queued.
 */
public final class SplashStart {
    public final KTActivitySplash splash;
    /** The task that opened the main screen, and the intent it started. */
    public Runnable handoff;
    public Intent main;

    public SplashStart(Intent launch) {
        splash = Robolectric.buildActivity(KTActivitySplash.class, launch).create().get();
    }

    public SplashStart run() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000L;
        do {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (ProfileManager.INSTANCE.hasPendingRequests() && System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        for (Runnable task : queued(splash.getWindow().getDecorView())) {
            if (task instanceof SplashTask || task instanceof StartupTask || task instanceof StartupTaskWrapper) {
                task.run();
                if (splash.isFinishing()) {
                    handoff = task;
                    main = shadowOf(splash).getNextStartedActivity();
                    break;
                }
            }
        }
        return this;
    }

    /** What waits on a view that is not attached yet, in the order of the delays. */
    public static List<Runnable> queued(View view) {
        List<Object[]> actions = new ArrayList<>();
        Object queue = ReflectionHelpers.getField(view, "mRunQueue");
        if (queue != null) {
            Object[] all = ReflectionHelpers.getField(queue, "mActions");
            int count = ReflectionHelpers.getField(queue, "mCount");
            for (int i = 0; i < count; i++) {
                actions.add(new Object[]{ReflectionHelpers.getField(all[i], "action"), ReflectionHelpers.getField(all[i], "delay")});
            }
        }
        actions.sort(Comparator.comparingLong(a -> (Long) a[1]));
        List<Runnable> tasks = new ArrayList<>();
        for (Object[] action : actions) {
            tasks.add((Runnable) action[0]);
        }
        return tasks;
    }
}
