/*
 * Implements the loading-popup callback for the app-mode switch. evaluate fetches the internet app
 * list from PackageScanner and logs only its size. onShown opens an AppModeDialog on the owner's
 * outer activity and then dismisses that outer dialog. Both methods reach the dialog chain through
 * owner.outer.
 */
package app.luckydraw.popup;

import app.json.FileLogger;
import app.info.AppInfo;
import app.guard.PackageScanner;
import app.feedback.dialog.LoadingPopup;

import java.util.List;

import kotlin.Unit;
import m.v.c.j_2;

public final class DialogClickHandler implements LoadingPopup.LoadingCallback {

    public final AppModeSwitchListener owner;

    public DialogClickHandler(AppModeSwitchListener owner) {
        this.owner = owner;
    }

    @Override // app.feedback.dialog.LoadingPopup.LoadingCallback
    public void onShown(LoadingPopup dialog) {
        j_2.f(dialog, "dialog");

        new AppModeDialog(this.owner.outer.activity).show();
        this.owner.outer.dismiss();
    }

    @Override // app.feedback.dialog.LoadingPopup.LoadingCallback
    public Object evaluate(LoadingPopup dialog) {
        j_2.f(dialog, "dialog");

        // The list is discarded after logging; e.g. twelve apps log "app list size=12".
        List<AppInfo> list = PackageScanner.INSTANCE.getInternetAppList();
        StringBuilder builder = new StringBuilder("app list size=");
        builder.append(list.size());
        FileLogger.INSTANCE.logInfoMessage(builder.toString());

        return Unit.INSTANCE;
    }
}
