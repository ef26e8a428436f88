/*
 * Turns the raw result of an HTTP POST into a (code, data) pair for a caller's callback. invoke
 * gets a transport status and the response text. With status 0 and a JSON body holding an integer
 * "code", that code is passed on, plus the "data" string only when the code is 10000. Every other
 * outcome becomes code 0 with null data.
 */
package app.guard;

import app.device.ResourceUtils;
import app.lifecycle.AppContext;
import android.widget.Toast;
import com.quamevel.vpn.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;

public final class PostCallback extends Lambda implements Function2 {
    public final Function2 callback;
    /**
     * When true, a short network-error toast is shown before reporting code 0.
     */
    public final boolean showErrorToast;

    public PostCallback(String route, JSONObject body, Function2<? super Integer, ? super String, Unit> callback, boolean showErrorToast) {
        super(2);
        this.callback = callback;
        this.showErrorToast = showErrorToast;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        String str2 = (String) obj2;
        try {
            // A non-zero status is sent to the catch block, so it ends exactly like a parse
            // failure.
            if (intValue != 0) {
                throw new Exception();
            } else if (str2 != null) {
                JSONObject response = new JSONObject(str2);
                // A body without an integer "code" throws here and also ends in the catch block.
                int i = response.getInt("code");
                if (i != 10000) {
                    this.callback.invoke(Integer.valueOf(i), (Object) null);
                } else {
                    Function2 callback = this.callback;
                    Integer valueOf = Integer.valueOf(i);
                    String data;
                    if (response.has("data")) {
                        data = response.getString("data");
                    } else {
                        data = null;
                    }
                    callback.invoke(valueOf, data);
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } catch (Exception e) {
            if (this.showErrorToast) {
                String string = ResourceUtils.INSTANCE.getString(R.string.str_stripe_network_error);
                Intrinsics.checkParameterIsNotNull(string, "msg");
                Toast.makeText(AppContext.getContext(), string, Toast.LENGTH_SHORT).show();
            }
            // The callback runs inside the try, so an exception it throws also reaches this block,
            // and the callback is then called again with 0.
            this.callback.invoke(Integer.valueOf(0), (Object) null);
        }
        return Unit.INSTANCE;
    }
}
