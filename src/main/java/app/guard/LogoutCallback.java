/*
 * Ends the local session when a logout response code is 10000 or 10007, then reports TRUE. Any
 * other code reports FALSE and changes nothing. The response body is never read.
 */
package app.guard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import settings.Settings2;

public final class LogoutCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public LogoutCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        Function1 function;
        Boolean bool;
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        if (intValue == 10000 || intValue == 10007) {
            Settings2 settings2 = Settings2.INSTANCE;
            settings2.setUserInfo("");
            // Sets the sign-in day to -1 through the signinDay delegate, passing entry 22 of
            // Settings2.delegatedProperties as its property metadata.
            Settings2.signinDay.setValue(settings2, Settings2.delegatedProperties[22], -1);
            UserAccountManager.cachedUserInfo = null;
            settings2.setKeepConnectionAfterScreenOff(false);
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
