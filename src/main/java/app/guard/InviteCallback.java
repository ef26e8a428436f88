/*
 * Maps an invite response code to a user result for the wrapped callback. For code 10000 the body
 * is stored as login data, and the callback receives UserAccountManager.getUserInfo(). Codes
 * 10006, 10013 and 10014 each show their own toast. Every code except 10000 passes null.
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

public final class InviteCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public InviteCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        Object userInfo = null;
        // There is no try block here, so a null body on code 10000 throws out of invoke and the
        // callback is never called.
        if (intValue == 10000) {
            UserAccountManager userAccountManager = UserAccountManager.INSTANCE;
            if (str != null) {
                userAccountManager.saveLoginData(str);
                // The user is read back from UserAccountManager after saving, rather than handing
                // the raw body to the callback.
                userInfo = userAccountManager.getUserInfo();
            } else {
                throw new NullPointerException();
            }
        } else if (intValue == 10006) {
            ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
            Toast.makeText(AppContext.getContext(), resourceUtils.getString(R.string.str_user_center_user_exists), Toast.LENGTH_SHORT).show();
        } else if (intValue == 10013) {
            ResourceUtils resourceUtils2 = ResourceUtils.INSTANCE;
            Toast.makeText(AppContext.getContext(), resourceUtils2.getString(R.string.str_user_center_invite_invalid), Toast.LENGTH_SHORT).show();
        } else if (intValue == 10014) {
            ResourceUtils resourceUtils3 = ResourceUtils.INSTANCE;
            Toast.makeText(AppContext.getContext(), resourceUtils3.getString(R.string.str_user_center_invite_device), Toast.LENGTH_SHORT).show();
        }
        // Codes outside the four handled ones reach this point with null and no toast.
        this.callback.invoke(userInfo);
        return Unit.INSTANCE;
    }
}
