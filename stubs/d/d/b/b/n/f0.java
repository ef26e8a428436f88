package d.d.b.b.n;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** Stand-in for the shrunk name of the Tasks library's Task implementation; hands on to a real Task. */
public final class f0<T> extends i_2<T> {
    public f0(Task<T> task) {
        super(task);
    }

    /** addOnCompleteListener(Executor, ...) */
    public void q(Executor executor, d_2<T> listener) {
        task.addOnCompleteListener(executor, listener);
    }

    /** addOnFailureListener(Executor, ...) */
    public void e(Executor executor, e listener) {
        task.addOnFailureListener(executor, listener);
    }

    /** addOnCanceledListener(Executor, ...) */
    public void b(Executor executor, c listener) {
        task.addOnCanceledListener(executor, listener);
    }
}
