/*
 * Forwards each click, with the clicked view, to the Function1 from the constructor. That callback
 * must be non-null, since onClick invokes it unchecked.
 */
package app.ui.dragpopup;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class CallbackClickListener implements View.OnClickListener {
    public final Function1 callback;

    @Override
    public final void onClick(View it) {
        this.callback.invoke(it);
    }

    public CallbackClickListener(Function1 callback) {
        this.callback = callback;
    }
}
