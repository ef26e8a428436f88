/*
 * Shows a placeholder banner after a posted load unless PlaceholderAd.fails names the placement,
 * in which case the listener gets NO_FILL. It then reports the load, each click, and one
 * impression per load, logged once the view is both loaded and attached.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

/**
 * Stand-in for Facebook Audience Network's banner view: loads a plain placeholder (answered on the
 * main looper, see standin.ads.PlaceholderAd) and tells its listener: loaded or error, the
 * impression once it is on screen, and each click.
 */
public final class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.fails(placementId)) {
                if (listener != null) {
                    listener.onError(this, AdError.NO_FILL);
                }
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), 0xFF1565C0, v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            }), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PlaceholderAd.px(getContext(), adSize.height)));
            loaded = true;
            impressionLogged = false;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
            logImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (loaded && !impressionLogged && isAttachedToWindow() && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
