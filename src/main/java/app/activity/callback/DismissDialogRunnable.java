package app.activity.callback;

import com.quamevel.vpn.user.KTActivityPoint;

import app.feedback.dialog.LoadingPopup;

public final class DismissDialogRunnable implements Runnable {
    public final KTActivityPoint activityPoint;
    public final LoadingPopup dialogRequest;

    public DismissDialogRunnable(KTActivityPoint activityPoint, LoadingPopup dialogRequest) {
        this.activityPoint = activityPoint;
        this.dialogRequest = dialogRequest;
    }

    @Override
    public final void run() {
        // Points are refreshed before the loading dialog is dismissed.
        this.activityPoint.pointHelper.refresh(this.activityPoint);
        this.dialogRequest.dismissSafely(true);
    }
}
