/*
 * Singleton payment helpers shared by the payment screens. It keeps a saved card string in app
 * preferences through a Kotlin property delegate, masks card numbers for display, and builds two
 * strings encoded with the codec from AppContext.getCodec: an order token from a fixed prefix, the
 * Android ID and the current time, and a JSON order payload. The web view clients and
 * CreditCardResultRunnable put generateOrderNo's output under the "sec" extra.
 */
package app.pay;

import app.device.CryptoUtils;
import app.device.DeviceInfo;
import app.lifecycle.AppContext;
import app.storage.AppPrefDelegate;

import com.stripe.android.Stripe;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONException;

public final class PaymentUtils {
    public static final PaymentUtils instance = new PaymentUtils();

    public static final AppPrefDelegate savedCard$delegate = new AppPrefDelegate("");

    /**
     * Reflection metadata the delegate needs; index 0 describes the savedCard property read and
     * written below.
     */
    public static final KProperty[] $$delegatedProperties = {new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PaymentUtils.class), "savedCard", "getSavedCard()Ljava/lang/String;")};

    public static Stripe stripe = new Stripe();

    /** The last valid card, in the app's Base64 variant, under the pref "savedCard". */
    public static String getSavedCardStore() {
        return (String) savedCard$delegate.getValue(instance, $$delegatedProperties[0]);
    }

    public static void setSavedCardStore(String value) {
        savedCard$delegate.setValue(instance, $$delegatedProperties[0], value);
    }

    // Masks all but the first and last four digits and groups them by four
    public final String formatCardNumber(String number) {
        String text = "";
        int i = 0;
        for (int j = 0, N = number.length(); j < N; j++) {
            // i counts characters in the current group, so a space goes before every fifth one;
            // "4111111111111111" becomes "4111 **** **** 1111".
            if (j > 0 && i % 4 == 0) {
                text = text + " ";
                i = 0;
            }
            // With eight or fewer characters nothing is masked, since j >= 4 and j < length - 4
            // can't both hold; "123456" gives "1234 56".
            text = text + (j >= 4 && j < number.length() - 4 ? "*" : number.charAt(j));
            i++;
        }
        return text;
    }

    public final String generateOrderNo() {
        CryptoUtils.CustomBase64 customBase64 = AppContext.getCodec();
        String androidId = DeviceInfo.INSTANCE.getAndroidId();
        long currentTimeMillis = System.currentTimeMillis();
        // Calls on the same device in the same millisecond give the same token.
        return customBase64.encode("KUTO_" + androidId + currentTimeMillis);
    }

    public final String createOrder(String sku, int amount, int uid, int promoId) {
        try {
            CryptoUtils.CustomBase64 customBase64 = AppContext.getCodec();
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("sku".toString(), sku);
            json.put("amount".toString(), amount);
            json.put("uid".toString(), uid);
            json.put("promo_id".toString(), promoId);
            json.put("country".toString(), DeviceInfo.INSTANCE.getSimCountry());
            // Only the absolute hash of the Android ID is sent; Math.abs leaves Integer.MIN_VALUE
            // negative, the one hash it can't flip.
            json.put("device".toString(), String.valueOf(Math.abs(DeviceInfo.INSTANCE.getAndroidId().hashCode())));
            json.put("pkg_name".toString(), AppContext.Companion.getContext().getPackageName());
            json.put("debug".toString(), false);
            return customBase64.encode(json.toString());
        } catch (JSONException e) {
            // JSONException leaves unchanged through sneakyThrow, though createOrder declares no
            // throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows the checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original exception propagates; the RuntimeException
        // return type lets callers write throw.
        throw (T) thrown;
    }

}
