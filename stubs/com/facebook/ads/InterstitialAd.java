/*
 * Simulates an interstitial: loadAd answers later through PlaceholderAd, whose fails check picks
 * fill or NO_FILL, and show clears the loaded flag before drawing a full-screen placeholder that
 * reports to the listener held at that moment.
 */
package com.facebook.ads;

import android.content.Context;

import standin.ads.PlaceholderAd;

/**
 * Stand-in for Facebook Audience Network's InterstitialAd: loads (answered on the main looper, see
 * standin.ads.PlaceholderAd) and shows a loaded ad once as a plain full-screen placeholder, telling
 * its listener displayed, impression, clicks and dismissed.
 */
public final class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAd.post(() -> {
            loaded = !PlaceholderAd.fails(placementId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        InterstitialAdListener listener = this.listener;
        PlaceholderAd.showFullScreen(context, 0xFF1565C0, listener == null ? null : new PlaceholderAd.Events() {
            @Override
            public void shown() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
            }

            @Override
            public void clicked() {
                listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void closed() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
