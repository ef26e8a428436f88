/*
 * Forwards each broadcast it receives, with its context and intent, to a Kotlin two-argument
 * function and ignores that function's return value.
 */
package app.directboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function2;

public final class CallbackReceiver extends BroadcastReceiver {
    public final Function2 callback;

    public CallbackReceiver(Function2 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.callback.invoke(context, intent);
    }
}
