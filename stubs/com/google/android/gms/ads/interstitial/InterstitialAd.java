package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import standin.ads.PlaceholderAd;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: load(...) loads one (answered on the main
 * looper, see standin.ads.PlaceholderAd), show(activity) shows it as a plain full-screen
 * placeholder and tells its FullScreenContentCallback when that is closed.
 */
public final class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.fails(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void show(Activity activity) {
        FullScreenContentCallback shownCallback = callback;
        PlaceholderAd.showFullScreen(activity, 0xFF2E7D32, shownCallback == null ? null : new PlaceholderAd.Events() {
            @Override
            public void shown() {
            }

            @Override
            public void clicked() {
            }

            @Override
            public void closed() {
                shownCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
