package app.config;

import kotlin.jvm.functions.Function1;

/**
 * Reports false on failure and drops the exception. A null callback is ignored.
 */
public final class TaskFailureCallback implements d.d.b.b.n.e {
    public final Function1 callback;


    public TaskFailureCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void d(Exception it) {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
