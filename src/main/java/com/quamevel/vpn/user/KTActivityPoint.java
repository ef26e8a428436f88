/*
 * Shows the stored user's points and builds one exchange row each for 1, 7 and 30 days. Tapping a
 * row opens a confirmation dialog whose OK handler is an ExchangeRequest, which carries the
 * dialog, this activity, the tapped row and the day count. PointHelper reads the user from
 * UserAccountManager and writes the count into tv_point_count, and initView does this before it
 * builds the rows. finishExchange goes through runOnUiThread, so code that is not on the UI thread
 * can call it.
 */
package com.quamevel.vpn.user;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.callback.DismissDialogRunnable;
import app.activity.callback.ExchangeRequest;
import app.device.ResourceUtils;
import app.feedback.dialog.BaseDialog;
import app.feedback.dialog.LoadingPopup;
import app.guard.UserAccountManager;
import com.quamevel.kutogroup.activity.KTActivityBase;
import com.quamevel.vpn.R;

import kotlin.jvm.internal.Ref;
import model.UserInfo;

/**
 * The signed-in user's points and their exchange for VIP days (the exchange's type is the number
 * of days), confirmed in a dialog and sent by ExchangeRequest.
 */
public final class KTActivityPoint extends KTActivityBase {

    /** Shows the stored user's points. */
    public static final class PointHelper {
        /**
         * When getUserInfo returns null the count reads "-"; otherwise it shows the user's point
         * field as a decimal string.
         */
        public final void refresh(KTActivityPoint activity) {
            UserInfo user = UserAccountManager.INSTANCE.getUserInfo();
            ((TextView) activity.findViewById(R.id.tv_point_count)).setText(user == null ? "-" : String.valueOf(user.point));
        }
    }

    public final PointHelper pointHelper = new PointHelper();

    @Override
    public int getLayoutId() {
        return R.layout.activity_point;
    }

    @Override
    public String getLogTag() {
        return "KTActivityPoint";
    }

    @Override
    public void initView(View view) {
        refreshPoints();
        LinearLayout rows = findViewById(R.id.ly_point_exchange);
        // Each day count is both the label's format argument and the exchange type, so the 7 row's
        // dialog sends an ExchangeRequest for 7.
        for (final int days : new int[]{1, 7, 30}) {
            // The row is inflated against rows but not attached (false), so it takes its layout
            // params from rows and is attached only once, by addView below.
            final TextView row = (TextView) getLayoutInflater().inflate(R.layout.list_item_point, rows, false);
            row.setText(ResourceUtils.INSTANCE.getFormattedString(R.string.str_point_vip, days));
            row.setOnClickListener(v -> {
                BaseDialog dialog = new BaseDialog(this);
                // The confirmation repeats the row's own formatted label as its body.
                dialog.bodyText = row.getText().toString();
                // ExchangeRequest receives the row inside a Ref.ObjectRef, the holder Kotlin uses
                // for captured variables, because that is the form its constructor takes.
                Ref.ObjectRef<TextView> textView = new Ref.ObjectRef<>();
                textView.element = row;
                dialog.setOkHandler(new ExchangeRequest(dialog, this, textView, days));
                dialog.show();
            });
            rows.addView(row);
        }
    }

    public final void refreshPoints() {
        pointHelper.refresh(this);
    }

    /** Refreshes the points and closes the exchange's loading dialog, whatever the answer. */
    public static void finishExchange(KTActivityPoint activity, LoadingPopup dialog) {
        // A static helper that only needs the activity, so callers holding only the activity and
        // its LoadingPopup can end an exchange.
        activity.runOnUiThread(new DismissDialogRunnable(activity, dialog));
    }
}
