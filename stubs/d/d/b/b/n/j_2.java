package d.d.b.b.n;

import com.google.android.gms.tasks.TaskCompletionSource;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.TaskCompletionSource; is one. */
public class j_2<T> extends TaskCompletionSource<T> {
    /** getTask */
    public final f0<T> a_4 = new f0<>(getTask());
}
