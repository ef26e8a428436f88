/*
 * Reports a failed task as false to an optional callback, dropping the exception; with a null
 * callback onFailure does nothing.
 */
package app.config;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

public final class TaskFailureCallback implements OnFailureListener {
    public final Function1 callback;


    public TaskFailureCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception it) {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
