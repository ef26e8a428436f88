package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the banner's events, each a no-op here. */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
