/*
 * Reports as a Boolean whether a login response was stored, to a callback that may be null. Code
 * 10000 saves the body through UserAccountManager.saveLoginData and reports TRUE. Any other code
 * reports FALSE and leaves stored data alone.
 */
package app.guard;

import app.json.FileLogger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class LoginCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public LoginCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        Function1 function;
        Boolean bool;
        // Each call to the callback is guarded, so a null callback still lets the save happen on
        // code 10000.
        if (intValue != 10000) {
            function = this.callback;
            if (function != null) {
                bool = Boolean.FALSE;
                Unit unused = (Unit) function.invoke(bool);
            }
        } else {
            // A null body or a failing save is logged, and the callback then receives FALSE.
            bool = Boolean.TRUE;
            try {
                UserAccountManager userAccountManager = UserAccountManager.INSTANCE;
                if (str != null) {
                    userAccountManager.saveLoginData(str);
                } else {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                // The exception is not rethrown; apart from this log entry, callers see only the
                // FALSE result.
                FileLogger.INSTANCE.logException(e);
                bool = Boolean.FALSE;
            }
            function = this.callback;
            if (function != null) {
                Unit unused = (Unit) function.invoke(bool);
            }
        }
        return Unit.INSTANCE;
    }
}
