package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

/**
 * Stand-in for Google Mobile Ads' BaseAdView: a banner that loads a plain placeholder (see
 * standin.ads.PlaceholderAd) and tells its listener as the SDK does. A tap opens nothing, so
 * opened, clicked and closed follow each other at once.
 */
public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.fails(adUnitId)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL));
                }
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), 0xFF2E7D32, v -> {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClicked();
                    listener.onAdClosed();
                }
            }), new LayoutParams(PlaceholderAd.px(getContext(), adSize.width),
                    PlaceholderAd.px(getContext(), adSize.height), Gravity.CENTER));
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
