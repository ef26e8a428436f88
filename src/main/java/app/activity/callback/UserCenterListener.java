package app.activity.callback;

import android.view.View;

import com.quamevel.vpn.user.KTActivityUserCenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The user center's logout button (its navigation bar's right button). LogoutRequest and
 * FinishActivityRunnable reach the user center through activity.
 */
public abstract class UserCenterListener implements Function1<View, Unit> {
    public final KTActivityUserCenter activity;

    public UserCenterListener(KTActivityUserCenter activity) {
        this.activity = activity;
    }
}
