/*
 * Holds the signed-in account and talks to the account server. Account JSON is cached in a static
 * field and persisted through Settings2. getUserInfo lazily reloads it. saveLoginData replaces it
 * after a sign-in or refresh, checks the device binding and VIP expiry, and stamps the sync time.
 * Server calls here go through postRequest, and the callback classes in this package turn
 * PostCallback's (code, data) result into a Boolean.
 */
package app.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.billing.PurchaseManager;
import app.json.FileLogger;
import app.device.CryptoUtils.CustomBase64;
import app.device.DeviceInfo;
import app.json.JsonConverter;
import app.lifecycle.AppContext;
import app.net.request.HttpRequest;
import app.net.request.HttpClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import model.UserInfo;
import net.selrelix.ApiEndpoints;
import settings.Settings2;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserAccountManager {
    public static final UserAccountManager INSTANCE = new UserAccountManager();
    /**
     * Null means either not loaded yet or no stored account. getUserInfo cannot tell these apart,
     * so with no account it rereads settings on every call.
     */
    public static UserInfo cachedUserInfo;

    public final UserInfo getUserInfo() {
        boolean z;
        if (cachedUserInfo == null) {
            Settings2 settings2 = Settings2.INSTANCE;
            String cachedJson = (String) Settings2.userInfo.getValue(settings2, Settings2.delegatedProperties[17]);
            cachedUserInfo = null;
            try {
                // An empty stored string means no account. A string that fails to parse is logged
                // and also leaves the cache null.
                if (cachedJson.length() == 0) {
                    z = true;
                } else {
                    z = false;
                }
                if (z) {
                    cachedUserInfo = null;
                } else {
                    cachedUserInfo = (UserInfo) JsonConverter.fromJson(cachedJson, UserInfo.class);
                }
            } catch (Exception e) {
                FileLogger.INSTANCE.logException(e);
            }
        }
        return cachedUserInfo;
    }

    public final void startGoogleSignIn(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestEmail();
        builder.requestId();
        GoogleSignInOptions gso = builder.build();
        // The sign-in intent depends on the client's implementation mode, which the library picks
        Intent intent = GoogleSignIn.getClient(activity, gso).getSignInIntent();
        // The result comes back to the activity's onActivityResult under this request code, which
        // that handler has to match.
        activity.startActivityForResult(intent, 60875);
    }

    public final void postRequest(boolean showErrorToast, String route, JSONObject obj, Function2<? super Integer, ? super String, Unit> callback) throws JSONException {
        // Common parameters are added as strings and overwrite any caller key with the same name.
        // The caller's JSONObject is modified in place.
        for (Map.Entry<String, Object> entry : HttpClient.INSTANCE.getCommonParams().entrySet()) {
            obj.put(entry.getKey(), entry.getValue().toString());
        }
        HttpRequest<String> request = new HttpRequest<>(String.class);
        request.url = ApiEndpoints.baseUrl + "/" + route;
        CustomBase64 base64 = AppContext.getCodec();
        String body = obj.toString();
        Intrinsics.checkExpressionValueIsNotNull(body, "body.toString()");
        request.extra = base64.encode(body);
        request.timeout = 10000;
        request.running = true;
        // The reply goes to PostCallback, which calls callback once with the server code, or with
        // 0 on any failure.
        request.progressListener = new PostCallback(route, obj, callback, showErrorToast);
        HttpClient.INSTANCE.execute(request);
    }

    public final void verifyEmailCode(final String v, final String email, final Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        Intrinsics.checkParameterIsNotNull(email, "email");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", v);
            obj.put("email", email);
            // Error toasts are on; SendCodeCallback maps the reply to true only for code 10000.
            postRequest(true, "vcode", obj, new SendCodeCallback(callback));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * requiresSuccToast also acts as a force flag: when true, the five-minute window is ignored
     * and network-error toasts are shown.
     */
    public final void refreshUserInfo(boolean requiresSuccToast, Function1<? super Boolean, Unit> callback) {
        try {
            // Unless forced, sync with the server at most once every five minutes
            if (getUserInfo() == null || (!requiresSuccToast && System.currentTimeMillis()
                    - ((Number) Settings2.lastSyncTime.getValue(Settings2.INSTANCE, Settings2.delegatedProperties[18])).longValue()
                    <= 300000L)) {
                if (callback != null) {
                    callback.invoke(Boolean.FALSE);
                    return;
                }
                return;
            }
            JSONObject obj = new JSONObject();
            UserInfo userInfo = getUserInfo();
            if (userInfo == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            obj.put("id", userInfo.id);
            postRequest(requiresSuccToast, "userinfo", obj, new SyncUserInfoCallback(callback));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public final void saveLoginData(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        try {
            Object parsed = JsonConverter.fromJson(data, UserInfo.class);
            if (parsed == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            UserInfo userInfo = (UserInfo) parsed;
            // The device id checked against the three bound slots is the absolute hash of the
            // Android id, written as a decimal string.
            String deviceId = String.valueOf(Math.abs(DeviceInfo.INSTANCE.getAndroidId().hashCode()));
            // The account is kept only on one of its three bound devices
            if (!Intrinsics.areEqual(userInfo.device1, deviceId) && !Intrinsics.areEqual(userInfo.device2, deviceId)
                    && !Intrinsics.areEqual(userInfo.device3, deviceId)) {
                // On a device mismatch the stored account is wiped, and getUserInfo below then
                // returns null.
                Settings2.INSTANCE.setUserInfo("");
                cachedUserInfo = null;
            } else {
                cachedUserInfo = userInfo;
                Settings2.INSTANCE.setUserInfo(data);
            }
            boolean vipActive = true;
            long now = System.currentTimeMillis();
            UserInfo current = INSTANCE.getUserInfo();
            Date expireTime;
            long expireMillis;
            if (current != null && (expireTime = current.vip_expire_time) != null) {
                expireMillis = expireTime.getTime();
            } else {
                // With no account or no expiry date, the expiry is taken as 0, so the grace check
                // below always runs.
                expireMillis = 0L;
            }
            if (now >= expireMillis) {
                // Past the expiry date the VIP stays active for a grace period of some days
                long graceStart = 0L;
                long nowAgain = System.currentTimeMillis();
                UserInfo currentAgain = INSTANCE.getUserInfo();
                if (currentAgain != null) {
                    Date expireTimeAgain = currentAgain.vip_expire_time;
                    if (expireTimeAgain != null) {
                        graceStart = expireTimeAgain.getTime();
                    }
                }
                // Worked example: with expiry at T and getRemainingDays() returning 3, VIP lasts
                // until T + 259200000 ms. At or after that instant, the subscribed flag is
                // cleared.
                if (nowAgain >= PurchaseManager.instance.getRemainingDays() * 86400000L + graceStart) {
                    vipActive = false;
                }
            }
            if (!vipActive) {
                Settings2.INSTANCE.setSubscribed(false);
            }
            Settings2 settings2 = Settings2.INSTANCE;
            long syncTime = System.currentTimeMillis();
            // The sync time is stored even when the account was discarded, and this restarts the
            // five-minute window used by refreshUserInfo.
            Settings2.lastSyncTime.setValue(settings2, Settings2.delegatedProperties[18], syncTime);
        } catch (Exception e) {
            // A data string that fails to parse, or parses to null, is only logged and changes
            // nothing.
            FileLogger.INSTANCE.logException(e);
        }
    }

    // Lets checked exceptions pass through methods that do not declare them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException is never returned. It only lets callers write "throw
        // rethrow(t)" so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
