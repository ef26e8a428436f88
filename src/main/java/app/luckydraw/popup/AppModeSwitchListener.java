package app.luckydraw.popup;

import com.quamevel.kutogroup.view.KTViewSwitch;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The slide menu's app-mode switch listener; DialogClickHandler reaches the menu through outer.
 */
public abstract class PopupOwner implements Function2<KTViewSwitch, Boolean, Unit> {
    public final SlideMenu outer;

    public PopupOwner(SlideMenu outer) {
        this.outer = outer;
    }
}
