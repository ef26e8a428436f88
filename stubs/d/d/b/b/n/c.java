package d.d.b.b.n;

import com.google.android.gms.tasks.OnCanceledListener;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.OnCanceledListener; is one. */
public interface c extends OnCanceledListener {
    /** onCanceled */
    void a();

    @Override
    default void onCanceled() {
        a();
    }
}
