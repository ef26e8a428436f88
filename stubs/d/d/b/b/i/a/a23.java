package d.d.b.b.i.a;

import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import d.d.b.b.n.f0;
import d.d.b.b.n.i_2;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.Tasks' statics; hands on to them. */
public final class a23 {
    private a23() {
    }

    /** Tasks.call(Executor, Callable) */
    public static <T> f0<T> c(Executor executor, Callable<T> callable) {
        return new f0<>(Tasks.call(executor, callable));
    }

    /** Tasks.whenAllComplete */
    public static f0<List<com.google.android.gms.tasks.Task<?>>> f(i_2<?> first, i_2<?> second) {
        return new f0<>(Tasks.whenAllComplete(first.task, second.task));
    }
}
