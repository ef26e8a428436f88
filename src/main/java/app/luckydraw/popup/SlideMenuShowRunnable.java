/*
 * Shows a SlideMenu popup at the container's top-left corner and plays slide_in_left on the menu's
 * slide layout. The menu's isDismissing flag stays true while that entrance animation runs and is
 * cleared in onAnimationEnd.
 */
package app.luckydraw.popup;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import app.ui.anim.AnimationListenerAdapter;

import com.quamevel.vpn.R;

public final class SlideMenuShowRunnable implements Runnable {
    public final ViewGroup container;
    public final SlideMenu popup;

    public SlideMenuShowRunnable(ViewGroup container, SlideMenu popup) {
        this.container = container;
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);

        SlideMenu menu = this.popup;
        // The flag is set before the animation starts, so code that checks it sees the menu as
        // busy until the end callback resets it. If the animation never ends, the flag stays true.
        menu.isDismissing = true;
        LinearLayout linearLayout = menu.slideLayout;
        Animation animation = AnimationUtils.loadAnimation(menu.activity, R.anim.slide_in_left);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                SlideMenuShowRunnable.this.popup.isDismissing = false;
            }
        });
        linearLayout.startAnimation(animation);
    }
}
