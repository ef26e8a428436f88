/*
 * Reports as a Boolean whether a response body was stored as login data. Code 10000 with a
 * non-null body is saved through UserAccountManager.saveLoginData and reports TRUE. Code 10015
 * shows a failure toast. Every other outcome reports FALSE.
 */
package app.guard;

import com.quamevel.vpn.R;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import android.widget.Toast;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PurchaseCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public PurchaseCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        if (intValue == 10000) {
            try {
                UserAccountManager userAccountManager = UserAccountManager.INSTANCE;
                if (str != null) {
                    userAccountManager.saveLoginData(str);
                    // If the callback throws while receiving TRUE, the catch swallows it and the
                    // callback is called again, with FALSE.
                    this.callback.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                throw new NullPointerException();
            } catch (Exception e) {
                // falls through to the failure callback
            }
        } else if (intValue == 10015) {
            ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
            Toast.makeText(AppContext.getContext(), resourceUtils.getString(R.string.str_point_exchange_failed), Toast.LENGTH_SHORT).show();
        }
        // Reached by every code other than 10000, and by 10000 when the body is null or the save
        // throws.
        this.callback.invoke(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
