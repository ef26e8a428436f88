package d.d.b.b.n;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.OnCompleteListener; is one. */
public interface d_2<T> extends OnCompleteListener<T> {
    void onComplete(i_2<T> task);

    @Override
    default void onComplete(Task<T> task) {
        onComplete(new f0<>(task));
    }
}
