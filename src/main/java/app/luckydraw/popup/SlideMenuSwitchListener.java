/*
 * Check-state listener shared by the smart proxy and startup switches, saving the new state to
 * Settings2 and logging an analytics event.
 */
package app.luckydraw.popup;

import com.quamevel.kutogroup.view.KTViewSwitch;
import com.quamevel.vpn.KTActivityMain;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.config.AnalyticsLogger;
import app.guard.ProfileManager;
import settings.Settings2;

/**
 * Raw Function2: the first argument is cast to KTViewSwitch and the second to Boolean, and Unit is
 * returned.
 */
public final class SlideMenuSwitchListener implements Function2 {
    public final int kind;

    public static final SlideMenuSwitchListener SMART_PROXY_LISTENER;
    public static final SlideMenuSwitchListener AUTO_START_LISTENER;

    public SlideMenuSwitchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                KTViewSwitch smartProxySwitch = (KTViewSwitch) obj;
                boolean isChecked = ((Boolean) obj2).booleanValue();
                Settings2.INSTANCE.setSmartProxy(isChecked);
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_smart_proxy", false, 2);
                // Smart proxy changes also re-activate the profile, passing the main screen's
                // canStop flag.
                ProfileManager.INSTANCE.activateProfile(KTActivityMain.Companion.getConnectionState().canStop);
                return Unit.INSTANCE;
            case 1:
                KTViewSwitch autoStartSwitch = (KTViewSwitch) obj;
                boolean isChecked2 = ((Boolean) obj2).booleanValue();
                // Startup only saves the flag; no profile is re-activated.
                Settings2.INSTANCE.setAutoConnectWhenStartup(isChecked2);
                AnalyticsLogger.logEvent(AnalyticsLogger.instance, "slide_auto_start", false, 2);
                return Unit.INSTANCE;
        }
        // Other kinds raise a NullPointerException through throw null.
        throw null;
    }
    static {
        SMART_PROXY_LISTENER = new SlideMenuSwitchListener(0);
        AUTO_START_LISTENER = new SlideMenuSwitchListener(1);
    }

}
