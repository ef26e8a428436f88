package app.config;

import kotlin.jvm.functions.Function1;

/**
 * Reports true on any completion without looking at the task's outcome. A null callback is
 * ignored.
 */
public final class TaskCompleteCallback<TResult> implements d.d.b.b.n.d_2<Void> {
    public final Function1 callback;

    public TaskCompleteCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(d.d.b.b.n.i_2<Void> it) {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }

    }
}
