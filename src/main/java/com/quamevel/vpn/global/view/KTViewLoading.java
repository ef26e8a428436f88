/*
 * Inflates the loading layout into itself and starts an endless spin on its v_loading child as
 * soon as it is constructed.
 */
package com.quamevel.vpn.global.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.quamevel.vpn.R;

import java.util.HashMap;

public final class KTViewLoading extends FrameLayout {
    /**
     * Raw map from view id to the view found; it is filled lazily, so each id is looked up once.
     */
    public HashMap viewCache;

    public KTViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        // The 0.5 pivots are relative to the view itself, so it rotates about its own
        // centre.
        RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // With a linear interpolator, one full turn per 1000 ms gives a steady 360 degrees a
        // second.
        animation.setDuration(1000L);
        animation.setInterpolator(new LinearInterpolator());
        // It spins until cleared.
        animation.setRepeatCount(Animation.INFINITE);
        // views found by id are cached
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View loadingView = (View)this.viewCache.get(R.id.v_loading);
        if (loadingView == null) {
            // The inflated layout must contain v_loading, or loadingView stays null and
            // startAnimation fails.
            loadingView = this.findViewById(R.id.v_loading);
            this.viewCache.put(R.id.v_loading, loadingView);
        }

        loadingView.startAnimation(animation);
    }

}
