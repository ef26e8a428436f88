package app.pay;

import app.device.CryptoUtils;
import app.device.DeviceInfo;
import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;

import com.stripe.android.Stripe;

import org.json.JSONException;

public final class PaymentUtils {
    public static final PaymentUtils instance = new PaymentUtils();

    public static final AppPrefDelegate savedCard$delegate = new AppPrefDelegate("");

    public static Stripe stripe;

    // Masks all but the first and last four digits and groups them by four
    public final String formatCardNumber(String number) {
        String text = "";
        int i = 0;
        for (int j = 0, N = number.length(); j < N; j++) {
            if (j > 0 && i % 4 == 0) {
                text = text + " ";
                i = 0;
            }
            text = text + (j >= 4 && j < number.length() - 4 ? "*" : number.charAt(j));
            i++;
        }
        return text;
    }

    public final String generateOrderNo() {
        CryptoUtils.CustomBase64 customBase64 = AppContext.Companion.getEncoder();
        String androidId = DeviceInfo.instance.getAndroidId();
        long currentTimeMillis = System.currentTimeMillis();
        return customBase64.encode("ACME_" + androidId + currentTimeMillis);
    }

    public final String createOrder(String sku, int amount, int uid, int promoId) {
        try {
            CryptoUtils.CustomBase64 customBase64 = AppContext.Companion.getEncoder();
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("sku".toString(), sku);
            json.put("amount".toString(), amount);
            json.put("uid".toString(), uid);
            json.put("promo_id".toString(), promoId);
            json.put("country".toString(), DeviceInfo.instance.getSimCountry());
            json.put("device".toString(), String.valueOf(Math.abs(DeviceInfo.instance.getAndroidId().hashCode())));
            json.put("pkg_name".toString(), AppContext.Companion.getContext().getPackageName());
            json.put("debug".toString(), false);
            return customBase64.encode(json.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
