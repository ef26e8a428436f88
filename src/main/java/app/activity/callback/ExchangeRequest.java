/*
 * Dialog confirmation handler that starts a points exchange. It dismisses the confirming dialog,
 * shows a loading popup, and posts a JSON body with the user id and exchange type to the exchange
 * endpoint. The reply goes through PurchaseCallback into ExchangeDoneCallback, which holds this
 * request and the popup so it can reach the activity and close out the flow. The user comes from
 * UserAccountManager's static cache, which is filled from stored settings on first use.
 */
package app.activity.callback;

import com.quamevel.vpn.user.KTActivityPoint;

import app.json.FileLogger;
import app.json.JsonConverter;
import app.guard.PurchaseCallback;
import app.guard.UserAccountManager;
import model.UserInfo;
import settings.Settings2;
import app.feedback.dialog.BaseDialog;
import app.feedback.dialog.LoadingPopup;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import m.v.c.j_2;

import org.json.JSONObject;

public final class ExchangeRequest extends Lambda implements Function1 {
    public final BaseDialog dialog;
    public final KTActivityPoint activityPoint;
    public final int type;

    public ExchangeRequest(BaseDialog dialog, KTActivityPoint activityPoint, Ref.ObjectRef textView, int type) {
        super(1);
        this.dialog = dialog;
        this.activityPoint = activityPoint;
        this.type = type;
    }

    @Override
    public Object invoke(Object it) {
        return this.invoke((BaseDialog) it);
    }

    // Sends an exchange of the given type for the signed-in user, loading the user from preferences if needed.
    public final boolean invoke(BaseDialog it) {
        try {
            j_2.f(it, "it");
            this.dialog.dismiss();
            LoadingPopup dialog = new LoadingPopup(this.activityPoint, null);
            dialog.adjustPadding();
            UserAccountManager uam = UserAccountManager.INSTANCE;
            ExchangeDoneCallback callback = new ExchangeDoneCallback(this, dialog);
            j_2.f(callback, "callback");
            JSONObject body = new JSONObject();
            // This only runs on a cold cache. The stored JSON is parsed and written back to the
            // static cache, so later calls skip this step. A failed parse is logged and leaves the
            // cache null.
            if (UserAccountManager.cachedUserInfo == null) {
                String stored = (String) Settings2.userInfo.getValue(Settings2.INSTANCE, Settings2.$$delegatedProperties[17]);
                UserInfo info = null;

                try {
                    // An empty stored string means no saved user, so info stays null.
                    if (stored.length() != 0) {
                        info = (UserInfo) JsonConverter.INSTANCE.fromJson(stored, UserInfo.class);
                    }
                } catch (Exception e) {
                    FileLogger.INSTANCE.logException(e);
                    info = null;
                }

                UserAccountManager.cachedUserInfo = info;
            }

            UserInfo userInfo = UserAccountManager.cachedUserInfo;
            // An exchange needs a known user; when there is none, this branch ends in a throw and
            // nothing is posted.
            if (userInfo == null) {
                j_2.k();
                throw null;
            }
            body.put("id", userInfo.id);
            body.put("type", this.type);
            // True is returned once postRequest returns. The exchange outcome reaches
            // ExchangeDoneCallback separately, through PurchaseCallback.
            uam.postRequest(true, "exchange", body, new PurchaseCallback(callback));
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
