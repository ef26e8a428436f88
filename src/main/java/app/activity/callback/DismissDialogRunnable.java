/*
 * Runnable that, when run, refreshes the activity's points through its helper and then dismisses
 * the loading popup, in that order.
 */
package app.activity.callback;

import com.quamevel.vpn.user.KTActivityPoint;

import app.feedback.dialog.LoadingPopup;

public final class DismissDialogRunnable implements Runnable {
    public final KTActivityPoint activityPoint;
    public final LoadingPopup loadingPopup;

    public DismissDialogRunnable(KTActivityPoint activityPoint, LoadingPopup loadingPopup) {
        this.activityPoint = activityPoint;
        this.loadingPopup = loadingPopup;
    }

    @Override
    public final void run() {
        // The popup stays visible until this refresh call returns, because it is dismissed only
        // after.
        this.activityPoint.pointHelper.refresh(this.activityPoint);
        this.loadingPopup.dismissSafely(true);
    }
}
