/*
 * Applies the result of a user-info refresh. On code 10000 the returned data is stored through
 * saveLoginData, and the optional caller callback learns whether that happened. The callback may
 * be null, and then the result is simply dropped.
 */
package app.guard;

import app.json.FileLogger;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SyncUserInfoCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public SyncUserInfoCallback(Function1<? super Boolean, Unit> callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Function1 callback;
        int i2 = ((Number) obj).intValue();
        String str = (String) obj2;
        if (i2 == 10000) {
            try {
                UserAccountManager userManager = UserAccountManager.INSTANCE;
                // Null data throws a NullPointerException, which is logged and reported as false.
                if (str != null) {
                    userManager.saveLoginData(str);
                    callback = this.callback;
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                    return Unit.INSTANCE;
                }
                Intrinsics.throwNpe();
                throw null;
            } catch (Exception e) {
                FileLogger.INSTANCE.logException(e);
                callback = this.callback;
                // With no callback there is nothing to report, so the method returns early.
                // Otherwise control falls through to the false call below.
                if (callback == null) {
                    return Unit.INSTANCE;
                }
            }
        } else {
            callback = this.callback;
            if (callback == null) {
                return Unit.INSTANCE;
            }
        }
        callback.invoke(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
