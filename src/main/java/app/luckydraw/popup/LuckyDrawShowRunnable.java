/*
 * Opens the lucky-draw popup at the container's origin with no gravity, then zooms its main layout
 * in, keeping dismissing true until the animation ends.
 */
package app.luckydraw.popup;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quamevel.vpn.R;

import app.ui.anim.AnimationListenerAdapter;

public final class LuckyDrawShowRunnable implements Runnable {
    public final ViewGroup container;
    public final LuckyDrawPopup menu;


    public LuckyDrawShowRunnable(ViewGroup container, LuckyDrawPopup menu) {
        this.container = container;
        this.menu = menu;
    }

    @Override
    public final void run() {
        // isDismissing is set right after showing and cleared when the zoom-in ends, so it stays
        // true for the whole open animation.
        menu.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
        menu.dismissing = true;

        // A new Animation and listener are made on each run, loaded through the popup's activity.
        Animation animation = AnimationUtils.loadAnimation(menu.activity, R.anim.zoom_in);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                menu.dismissing = false;
            }
        });
        // The zoom plays on lyMain only, not on the popup window itself.
        menu.lyMain.startAnimation(animation);
    }
}
