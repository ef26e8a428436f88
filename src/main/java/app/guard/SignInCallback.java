/*
 * Finishes a sign-in by storing the returned account data and reporting a Boolean to the caller.
 * Code 10000 with data saves it through UserAccountManager.saveLoginData and yields true. Code
 * 10012 shows a toast and also yields true. Any other code, including 0 from a failed request,
 * yields false.
 */
package app.guard;

import app.device.ResourceUtils;
import app.lifecycle.AppContext;
import android.widget.Toast;
import com.quamevel.vpn.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SignInCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public SignInCallback(Function1<? super Boolean, Unit> callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int i = ((Number) obj).intValue();
        String str = (String) obj2;
        if (i == 10000) {
            try {
                UserAccountManager userManager = UserAccountManager.INSTANCE;
                // Missing data throws a NullPointerException, which the catch below turns into
                // false.
                if (str != null) {
                    userManager.saveLoginData(str);
                    this.callback.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwNpe();
                throw null;
            } catch (Exception e) {
                this.callback.invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            }
        } else if (i != 10012) {
            this.callback.invoke(Boolean.FALSE);
            return Unit.INSTANCE;
        } else {
            // 10012: already signed in, which still counts as success
            String string = ResourceUtils.INSTANCE.getString(R.string.str_user_center_sign_in_already);
            Intrinsics.checkParameterIsNotNull(string, "msg");
            Toast.makeText(AppContext.getContext(), string, Toast.LENGTH_SHORT).show();
            this.callback.invoke(Boolean.TRUE);
            return Unit.INSTANCE;
        }
    }
}
