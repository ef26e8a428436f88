package unnamed;

import com.quamevel.vpn.KTActivitySplash;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The splash's first-launch callback of the provider refresh; StartupTask reaches the splash
 * through outer.
 */
public abstract class StartupOptionHandler implements Function1<Boolean, Unit> {
    public final KTActivitySplash outer;

    public StartupOptionHandler(KTActivitySplash outer) {
        this.outer = outer;
    }
}
