/*
 * Reduces a response to a Boolean for the wrapped callback: TRUE for code 10000, FALSE for any
 * other code. The body is not read.
 */
package app.guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class SimpleCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public SimpleCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Function1 function;
        Boolean bool;
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        if (intValue == 10000) {
            function = this.callback;
            bool = Boolean.TRUE;
        } else {
            function = this.callback;
            bool = Boolean.FALSE;
        }
        // The callback is invoked without a null check, so it must be non-null.
        function.invoke(bool);
        return Unit.INSTANCE;
    }
}
