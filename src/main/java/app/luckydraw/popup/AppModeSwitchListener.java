package app.luckydraw.popup;

import com.quamevel.kutogroup.view.KTViewSwitch;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The slide menu's app-mode switch listener; DialogClickHandler reaches the menu through outer.
 */
public abstract class AppModeSwitchListener implements Function2<KTViewSwitch, Boolean, Unit> {
    public final SlideMenu outer;

    public AppModeSwitchListener(SlideMenu outer) {
        this.outer = outer;
    }
}
