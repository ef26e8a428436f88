/*
 * One-shot pre-draw listener: just before the next frame is drawn, it moves the indicator to the
 * pager's current page and then unregisters itself, so later frames don't repeat this. Returning
 * true lets that draw go ahead.
 */
package app.indicator;

import android.view.ViewTreeObserver;

import com.quamevel.vpn.global.view.KTViewIndicator;

public final class IndicatorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final KTViewIndicator indicator;

    public IndicatorPreDrawListener(KTViewIndicator viewIndicator) {
        this.indicator = viewIndicator;
    }

    @Override
    public boolean onPreDraw() {
        this.indicator.setPosition(this.indicator.getPager().getCurrentItem());
        this.indicator.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
