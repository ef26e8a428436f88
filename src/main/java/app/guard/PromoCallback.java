/*
 * Parses a promo-list response into a KTPromo array for the wrapped callback. Only code 10000 with
 * a non-null body reaches the parse and passes on its result. Every other outcome passes null, and
 * a null body or a failing parse also shows the network-error toast.
 */
package app.guard;

import com.quamevel.vpn.R;
import com.quamevel.vpn.global.bean.KTPromo;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.json.JsonConverter;
import android.widget.Toast;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PromoCallback extends Lambda implements Function2 {
    public final Function1 callback;

    public PromoCallback(Function1 callback) {
        super(2);
        this.callback = callback;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        int intValue = ((Number) p1).intValue();
        String str = (String) p2;
        // Other codes pass null without a toast.
        if (intValue == 10000) {
            try {
                JsonConverter jsonConverter = JsonConverter.INSTANCE;
                if (str != null) {
                    KTPromo[] kTPromoArr = (KTPromo[]) jsonConverter.fromJson(str, KTPromo[].class);
                    this.callback.invoke(kTPromoArr);
                    return Unit.INSTANCE;
                }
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
