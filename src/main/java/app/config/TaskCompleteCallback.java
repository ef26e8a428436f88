/*
 * Reports any completed task as true to an optional callback, without reading whether the task
 * succeeded. With a null callback onComplete does nothing.
 */
package app.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.functions.Function1;

public final class TaskCompleteCallback<TResult> implements OnCompleteListener<Void> {
    public final Function1 callback;

    public TaskCompleteCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task<Void> it) {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }

    }
}
