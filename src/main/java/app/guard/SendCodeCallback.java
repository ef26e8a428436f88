/*
 * Reduces the server code of an email-code request to a Boolean for the caller. 10000 gives true
 * and every other code gives false. Codes 10007 and 10010 show a toast first.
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

public final class SendCodeCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public SendCodeCallback(Function1<? super Boolean, Unit> callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        Function1 callback;
        Boolean result;
        int i = ((Number) obj).intValue();
        // The data string is not read; only the code decides the result.
        String str = (String) obj2;
        // Code 0, which PostCallback reports for a failed request or an unreadable reply, also
        // lands here and yields false with no toast.
        if (i != 10000) {
            // 10007: no such user, 10010: codes requested too often
            if (i != 10007) {
                if (i == 10010) {
                    Intrinsics.checkParameterIsNotNull("Send codes frequently", "msg");
                    Toast.makeText(AppContext.getContext(), "Send codes frequently", Toast.LENGTH_SHORT).show();
                }
            } else {
                String string = ResourceUtils.INSTANCE.getString(R.string.str_user_center_user_not_found);
                Intrinsics.checkParameterIsNotNull(string, "msg");
                Toast.makeText(AppContext.getContext(), string, Toast.LENGTH_SHORT).show();
            }
            callback = this.callback;
            result = Boolean.FALSE;
        } else {
            callback = this.callback;
            result = Boolean.TRUE;
        }
        // Both branches end in this single call, so the caller hears back exactly once per
        // response.
        callback.invoke(result);
        return Unit.INSTANCE;
    }
}
