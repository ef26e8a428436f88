package d.d.b.b.n;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.Task; hands on to a real Task. */
public abstract class i_2<T> {
    public final Task<T> task;

    i_2(Task<T> task) {
        this.task = task;
    }

    /** isSuccessful */
    public boolean n() {
        return task.isSuccessful();
    }

    /** addOnCompleteListener, on the main thread */
    public void c(d_2<T> listener) {
        task.addOnCompleteListener(listener);
    }

    /** continueWithTask */
    public <R> i_2<R> h(Executor executor, Continuation<T, Task<R>> continuation) {
        return new f0<>(task.continueWithTask(executor, continuation));
    }
}
