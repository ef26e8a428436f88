package app.activity.callback;

import com.quamevel.vpn.user.KTActivityPoint;

import app.core.widget.dialog.LoadingDialog;

public final class DismissDialogRunnable implements Runnable {
    public final KTActivityPoint activityPoint;
    public final LoadingDialog dialogRequest;

    public DismissDialogRunnable(KTActivityPoint activityPoint, LoadingDialog dialogRequest) {
        this.activityPoint = activityPoint;
        this.dialogRequest = dialogRequest;
    }

    @Override
    public final void run() {
        // Points are refreshed before the loading dialog is dismissed.
        this.activityPoint.pointHelper.refresh(this.activityPoint);
        this.dialogRequest.dismiss(true);
    }
}
