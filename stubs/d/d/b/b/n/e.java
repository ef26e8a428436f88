package d.d.b.b.n;

import com.google.android.gms.tasks.OnFailureListener;

/** Stand-in for the shrunk name of com.google.android.gms.tasks.OnFailureListener; is one. */
public interface e extends OnFailureListener {
    /** onFailure */
    void d(Exception exception);

    @Override
    default void onFailure(Exception exception) {
        d(exception);
    }
}
