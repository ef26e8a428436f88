package app.config;

import kotlin.jvm.functions.Function1;

/**
 * Reports false on cancellation, the same as a failure. A null callback is ignored.
 */
public final class TaskCanceledCallback implements d.d.b.b.n.c {
    public final Function1 callback;


    public TaskCanceledCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void a() {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
