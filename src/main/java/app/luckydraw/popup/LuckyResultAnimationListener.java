/*
 * Runs when the lucky-draw wheel's spin animation ends and shows the outcome on the LuckyDrawPopup
 * it was given. Result types 1 to 3 fill the result text and swap the main panel for the result
 * panel. Any other type instead tries to show the popup's interstitial once and leaves the panels
 * as they are. It reads and writes the popup's spinAnimator and resultPending fields directly.
 */
package app.luckydraw.popup;

import android.animation.Animator;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.quamevel.vpn.R;

import app.device.ResourceUtils;
import app.json.FileLogger;
import app.ui.anim.AnimationEndListener;

public final class LuckyResultAnimationListener extends AnimationEndListener {
    public final LuckyDrawPopup menu;
    public final int resultType;

    public LuckyResultAnimationListener(LuckyDrawPopup menu, float endAngle, int resultType) {
        this.menu = menu;
        this.resultType = resultType;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Drops the popup's reference to the finished animator first, on every path including the
        // ad path.
        menu.spinAnimator = null;

        switch (this.resultType) {
            case 1:
                menu.flLuckyDrawResult.setVisibility(View.VISIBLE);
                menu.tvLuckyDrawResult.setText(ResourceUtils.INSTANCE.getFormattedString
                        (R.string.str_point_vip, 1));
                break;

            case 2:
                menu.flLuckyDrawResult.setVisibility(View.VISIBLE);
                menu.tvLuckyDrawResult.setText(ResourceUtils.INSTANCE.getString(
                        R.string.str_lucky_draw_point));
                break;

            case 3:
                menu.flLuckyDrawResult.setVisibility(View.VISIBLE);
                menu.tvLuckyDrawResult.setText(ResourceUtils.INSTANCE.getString(
                        R.string.str_user_center_promo));
                break;

            default:
                // The ad shows only when no earlier ad has set resultPending and the interstitial
                // reports it can show; otherwise the log line records both flags.
                if (!menu.resultPending && menu.getLuckyDrawInterstitial().canShowAd()) {
                    menu.getLuckyDrawInterstitial().showAd(menu.activity);
                    // Set after showing, so the interstitial is shown only while resultPending is
                    // still false.
                    menu.resultPending = true;
                } else
                    FileLogger.INSTANCE.logInfoMessage(new StringBuilder("luck ad not show, skip=")
                            .append(menu.resultPending).append(", ready=")
                            .append(menu.getLuckyDrawInterstitial().canShowAd()).toString());
                return;
        }

        // Reached only for types 1 to 3: hides the main layout, shows the result layout, then
        // starts zoom-out on the main and zoom-in on the result.
        menu.lyMain.setVisibility(View.GONE);
        menu.lyResult.setVisibility(View.VISIBLE);

        menu.lyMain.startAnimation(AnimationUtils.loadAnimation
                (menu.activity, R.anim.zoom_out));
        menu.lyResult.startAnimation(AnimationUtils.loadAnimation
                (menu.activity, R.anim.zoom_in));
    }
}
