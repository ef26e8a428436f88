/*
 * Completion callback for a logout request. On success it clears the renew warning flag and
 * redraws the user info view of the activity, reached through the request's listener. The loading
 * popup is dismissed on both outcomes, so a failed logout leaves no popup up.
 */
package app.activity.callback;

import settings.Settings2;
import app.feedback.dialog.LoadingPopup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class LogoutDoneCallback extends Lambda implements Function1 {
    public final LogoutRequest logoutRequest;
    public final LoadingPopup loadingPopup;

    public LogoutDoneCallback(LogoutRequest logoutRequest, LoadingPopup loadingPopup) {
        super(1);
        this.logoutRequest = logoutRequest;
        this.loadingPopup = loadingPopup;
    }

    @Override
    public Object invoke(Object success) {
        this.invoke((boolean) (Boolean) success);
        return Unit.INSTANCE;
    }

    public final void invoke(boolean success) {
        if (success) {
            Settings2.INSTANCE.setRenewWarning(false);
            this.logoutRequest.listener.activity.updateUserInfoView();
        }

        this.loadingPopup.dismissSafely(true);
    }
}
