package d.d.b.b.n;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.TaskExecutors; hands on to it. */
public final class k_2 {
    /** MAIN_THREAD */
    public static final Executor a = TaskExecutors.MAIN_THREAD;

    private k_2() {
    }
}
