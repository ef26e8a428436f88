/*
 * Turns a two-argument response (a numeric code and a JSON body) into one KTGift result for the
 * wrapped callback. Only code 10000 with a body that parses yields a gift. When that gift carries
 * a user, the user is serialized again and stored through UserAccountManager.saveLoginData before
 * the callback runs. Every other outcome hands the callback null, and a parse or save error also
 * shows the network-error toast.
 */
package app.guard;

import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTGift;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.json.JsonConverter;
import android.widget.Toast;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import model.UserInfo;

public final class GiftCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public GiftCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        UserInfo user;
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        // Any other code skips the toast and goes straight to the null callback at the end.
        if (intValue == 10000) {
            try {
                JsonConverter jsonConverter = JsonConverter.INSTANCE;
                if (str != null) {
                    KTGift gift = (KTGift) jsonConverter.fromJson(str, KTGift.class);
                    // A gift without a user is not saved, but it is still passed to the callback
                    // below.
                    if (!(gift == null || (user = gift.getUser()) == null)) {
                        UserAccountManager userAccountManager = UserAccountManager.INSTANCE;
                        String json = jsonConverter.toJson(user);
                        if (json != null) {
                            userAccountManager.saveLoginData(json);
                        } else {
                            throw new NullPointerException();
                        }
                    }
                    this.callback.invoke(gift);
                    return Unit.INSTANCE;
                }
                // Reached only with a null body; throwing here routes it into the catch so the
                // toast is shown.
                throw new NullPointerException();
            } catch (Exception e) {
                ResourceUtils resourceUtils = ResourceUtils.INSTANCE;
                Toast.makeText(AppContext.getContext(), resourceUtils.getString(R.string.str_stripe_network_error), Toast.LENGTH_SHORT).show();
            }
        }
        this.callback.invoke(null);
        return Unit.INSTANCE;
    }
}
