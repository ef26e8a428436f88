package app.activity.callback;

import app.core.client.data.prefs.AppPreferences;
import app.core.widget.dialog.LoadingDialog;

import m.o_2;
import m.v.b.l_2;
import m.v.c.k_2;

public final class LogoutDoneCallback extends k_2 implements l_2<Boolean, o_2> {
    public final LogoutRequest logoutRequest;
    public final LoadingDialog callbackDone;

    public LogoutDoneCallback(LogoutRequest logoutRequest, LoadingDialog callbackDone) {
        super(1);
        this.logoutRequest = logoutRequest;
        this.callbackDone = callbackDone;
    }

    @Override
    public Object invoke(Object success) {
        this.invoke((Boolean) success);
        return o_2.a;
    }

    public final void invoke(boolean success) {
        // Only a successful logout clears the renew warning and refreshes the shown user info.
        if (success) {
            AppPreferences.INSTANCE.setRenewWarning(false);
            this.logoutRequest.listener.this$0.refreshUserInfo();
        }

        // The loading dialog is dismissed whatever the outcome.
        this.callbackDone.dismiss(true);
    }
}
