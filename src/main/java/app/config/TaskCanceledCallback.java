/*
 * Reports a cancelled task as false to an optional Function1 callback; with a null callback
 * onCanceled does nothing.
 */
package app.config;

import com.google.android.gms.tasks.OnCanceledListener;

import kotlin.jvm.functions.Function1;

public final class TaskCanceledCallback implements OnCanceledListener {
    public final Function1 callback;


    public TaskCanceledCallback(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onCanceled() {
        Function1 callback = this.callback;
        if (callback != null) {
            callback.invoke(Boolean.FALSE);
        }

    }
}
