/*
 * Dialog handler that posts a logout for the current user. It shows a loading popup over the
 * listener's activity, reads the user id, and posts it to the logout endpoint with LogoutCallback
 * wrapping LogoutDoneCallback. The done callback keeps this request and the popup, so it can
 * update the activity and close the popup after the reply.
 */
package app.activity.callback;

import app.guard.LogoutCallback;
import app.guard.UserAccountManager;
import model.UserInfo;
import app.feedback.dialog.BaseDialog;
import app.feedback.dialog.LoadingPopup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

import org.json.JSONObject;

public final class LogoutRequest extends Lambda implements Function1 {
    public final UserCenterListener listener;

    public LogoutRequest(UserCenterListener listener) {
        super(1);
        this.listener = listener;
    }

    @Override
    public Object invoke(Object it) {
        this.invoke((BaseDialog) it);
        return Unit.INSTANCE;
    }

    public final void invoke(BaseDialog it) {
        try {
            j_2.f(it, "it");
            // Unlike ExchangeRequest, the clicked dialog is not dismissed here.
            LoadingPopup dialog = new LoadingPopup(this.listener.activity, null);
            dialog.adjustPadding();
            UserAccountManager uam = UserAccountManager.INSTANCE;
            UserInfo user = uam.getUserInfo();
            // A logout needs a signed-in user; without one, reading its id fails and no request is
            // posted.
            if (user == null) {
                j_2.k();
            }

            int id = user.id;
            LogoutDoneCallback callback = new LogoutDoneCallback(this, dialog);
            j_2.f(callback, "callback");
            JSONObject body = new JSONObject();
            body.put("id", id);
            // Failures here, including JSONException from put, are rethrown unchanged through
            // sneakyThrow.
            uam.postRequest(true, "logout", body, new LogoutCallback(callback));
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
