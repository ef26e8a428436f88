package app.luckydraw;

import com.quamevel.vpn.KTActivitySplash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The splash's version-change callback of the config reset; DecorPostAction reads when the splash
 * started and the splash itself from it.
 */
public abstract class StartupCallback implements Function1<Boolean, Unit> {
    public final long startTime;
    public final KTActivitySplash activity;

    public StartupCallback(long startTime, KTActivitySplash activity) {
        this.startTime = startTime;
        this.activity = activity;
    }
}
