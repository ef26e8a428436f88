/*
 * Completion callback for an exchange request. On success it refreshes the points and shows a
 * short done toast. For both outcomes it hands the activity and loading popup to finishExchange,
 * so the flow is closed out whether or not the exchange worked.
 */
package app.activity.callback;

import com.quamevel.vpn.R;
import com.quamevel.vpn.user.KTActivityPoint;

import android.widget.Toast;

import app.lifecycle.AppContext;
import app.device.ResourceUtils;
import app.feedback.dialog.LoadingPopup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class ExchangeDoneCallback extends Lambda implements Function1 {
    public final ExchangeRequest exchangeRequest;
    public final LoadingPopup progressDialog;

    public ExchangeDoneCallback(ExchangeRequest exchangeRequest, LoadingPopup progressDialog) {
        super(1);
        this.exchangeRequest = exchangeRequest;
        this.progressDialog = progressDialog;
    }

    @Override
    public Object invoke(Object success) {
        // Unboxes the Kotlin Boolean argument and delegates to the typed overload.
        this.invoke((boolean) (Boolean) success);
        return Unit.INSTANCE;
    }

    public final void invoke(final boolean success) {
        if (success) {
            this.exchangeRequest.activityPoint.refreshPoints();
            String msg = ResourceUtils.INSTANCE.getString(R.string.str_global_done);
            j_2.f(msg, "msg");
            // The 0 is Toast.LENGTH_SHORT.
            Toast.makeText(AppContext.getContext(), msg, 0).show();
        }

        // This runs for success and failure alike, so the popup is passed on even when nothing was
        // exchanged.
        KTActivityPoint.finishExchange(this.exchangeRequest.activityPoint, this.progressDialog);
    }
}
