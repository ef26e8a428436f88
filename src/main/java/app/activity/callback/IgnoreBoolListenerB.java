/*
 * Shared singleton one-argument function that takes a Boolean, discards it and yields Unit, usable
 * wherever a no-op Boolean listener is required.
 */
package app.activity.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreBoolListenerB extends Lambda implements Function1 {
    public final static IgnoreBoolListenerB INSTANCE = new IgnoreBoolListenerB();

    public IgnoreBoolListenerB() {
        super(1);
    }

    @Override
    public Object invoke(Object finished) {
        this.invoke(((Boolean) finished).booleanValue());
        return Unit.INSTANCE;
    }

    public final void invoke(boolean finish) {
    }
}
