package app.activity.callback;

import m.o_2;
import m.v.b.l_2;
import m.v.c.k_2;

/**
 * Listener that accepts a Boolean result and does nothing with it.
 */
public final class IgnoreBoolListenerA extends k_2 implements l_2 {
    public final static IgnoreBoolListenerA INSTANCE = new IgnoreBoolListenerA();

    public IgnoreBoolListenerA() {
        super(1);
    }

    @Override
    public Object invoke(Object finished) {
        this.invoke(((Boolean) finished).booleanValue());
        return o_2.a;
    }

    public final void invoke(boolean finish) {
    }
}
