package com.quamevel.ktad;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ads.manager.AdAdapterListFactory;
import ads.manager.AdEventListener;
import ads.manager.AdManager;
import ads.manager.BannerSize;
import ads.manager.AdViewRefresher;
import ads.manager.AttrIds;
import app.ads.base.BaseViewAd;

/**
 * Banner view: holds one adapter per ad network (AdAdapterListFactory) and shows the ad of the
 * network that kt_ad_config ranks highest for its placement, trying the next one when a network
 * has no ad. When none has one, it tries again after AdManager.requestTimeoutMs.
 */
public final class KTAdView extends FrameLayout {
    public final List<BaseViewAd> adapters;
    private final AdViewRefresher refresher = new AdViewRefresher(this);
    private List<BaseViewAd> queue = new ArrayList<>();
    private String placement = "";
    private BannerSize adSize = BannerSize.BANNER;
    private AdEventListener adListener;

    public KTAdView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public KTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapters = (List<BaseViewAd>) new AdAdapterListFactory(this).invoke();
        // AttrIds are the styleable KTAdView: placement, bannerSize.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
        if (array.getString(0) != null) {
            placement = array.getString(0);
        }
        adSize = BannerSize.values()[array.getInt(1, 0)];
        array.recycle();
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public BannerSize getAdSize() {
        return adSize;
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public AdEventListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdEventListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the networks configured for the placement, best first, until one has an ad. */
    public void loadAds() {
        removeCallbacks(refresher);
        List<BaseViewAd> configured = new ArrayList<>();
        for (BaseViewAd adapter : adapters) {
            adapter.selectPlacement(placement);
            adapter.size = adSize;
            // An adapter may bind its listener when it builds its view, so each keeps one.
            if (adapter.listener == null) {
                adapter.listener = new NetworkListener(adapter);
            }
            if (adapter.getPriority() >= 0) {
                configured.add(adapter);
            }
        }
        configured.sort((first, second) -> second.getPriority() - first.getPriority());
        queue = configured;
        loadFrom(0, 0);
    }

    private void loadFrom(int index, int errorCode) {
        if (index < queue.size()) {
            queue.get(index).load();
        } else {
            if (adListener != null) {
                adListener.onAdFailed(errorCode);
            }
            postDelayed(refresher, AdManager.requestTimeoutMs);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(refresher);
    }

    /** One network's events: its ad replaces the shown one; its failure moves on to the next. */
    private final class NetworkListener extends AdEventListener {
        private final BaseViewAd adapter;

        NetworkListener(BaseViewAd adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAdLoaded() {
            removeAllViews();
            addView(adapter.getView());
            adapter.showing = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(int error) {
            int index = queue.indexOf(adapter);
            if (index >= 0) {
                loadFrom(index + 1, error);
            }
        }

        @Override
        public void onAdClicked() {
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
