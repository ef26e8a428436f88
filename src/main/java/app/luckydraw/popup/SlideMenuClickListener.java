/*
 * Single click handler for SlideMenu rows, choosing its behaviour from the action code it was
 * built with. Codes 1 to 4 and the web branch of code 0 cast the target object to SlideMenu, so
 * that target must be one.
 */
package app.luckydraw.popup;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quamevel.vpn.KTActivityParentProxy;
import com.quamevel.vpn.KTActivityShare;
import com.quamevel.vpn.user.KTActivityUserCenter;

import app.config.AnalyticsLogger;
import app.device.DeviceInfo;
import app.lifecycle.AppContext;
import settings.Settings2;

import kotlin.text.StringsKt;

public final class SlideMenuClickListener implements View.OnClickListener {
    public final int action;
    public final Object object;

    public SlideMenuClickListener(int action, Object object) {
        this.action = action;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // With Google services, opens the store listing for this package with a referrer
                // set to the package name.
                if (DeviceInfo.INSTANCE.getHasGoogle()) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_update", false, 2);
                    AppContext.Companion appContext = AppContext.Companion;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getContext().getPackageName() + "&referrer=utm_source%3D" + appContext.getContext().getPackageName()));
                    // NEW_TASK is needed because the intent is started from the application
                    // context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // The store app is tried first; if starting it throws, the package
                        // restriction is removed and any handler is tried, with a second failure
                        // ignored.
                        intent.setPackage("com.android.vending");
                        (AppContext.getContext()).startActivity(intent);
                    } catch (Exception ex) {
                        intent.setPackage(null);
                        try {
                            (AppContext.getContext()).startActivity(intent);
                        } catch (Exception noMarket) {
                        }
                    }
                } else {

                    // Without Google services, opens a web page whose path gets a zh- prefix when
                    // the language code starts with ZH; the match is case-sensitive.
                    String uri = "https://www.appmaker.example/app/" + (StringsKt.startsWith(DeviceInfo.INSTANCE.getLanguage(), "ZH", false) ? "zh-" : "") + "vpn.html";
                    (((SlideMenu) this.object).activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }
                return;
            case 1:
                ((SlideMenu) this.object).dismiss();
                return;
            case 2:
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_vip", false, 2);
                ((SlideMenu) this.object).activity.startActivity(new Intent(((SlideMenu) this.object).activity, KTActivityUserCenter.class));
                ((SlideMenu) this.object).dismiss();
                return;
            // Records the click so the share row's red point is gone the next time a menu is
            // built.
            case 3:
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_hot_spot", false, 2);
                Settings2.INSTANCE.setHasClickShare(true);
                ((SlideMenu) this.object).activity.startActivity(new Intent(((SlideMenu) this.object).activity, KTActivityShare.class));
                return;
            case 4:
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_parent_proxy", false, 2);
                ((SlideMenu) this.object).activity.startActivity(new Intent(((SlideMenu) this.object).activity, KTActivityParentProxy.class));
                return;
        }
        // Any other action code ends in throw null, which raises a NullPointerException.
        throw null;
    }
}
