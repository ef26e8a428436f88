/*
 * Turns AdMob banner callbacks into AdEventListener calls and analytics events, reaching the
 * owning AdMobBanner through the initializer to read its placement and to mark it ready.
 */
package ads.admob;

import ads.manager.AdEventListener;
import app.config.AnalyticsLogger;

import com.google.android.gms.ads.LoadAdError;

public final class AdMobBannerListener extends AdMobListener {
    public final AdMobBanner.AdViewInitializer initializer;

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // The error code error.getCode() is passed on unchanged.
        if (listener != null) {
            listener.onAdFailed(error.getCode());
        }

        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_failed",
            initializer.getAdBanner().placement);
    }

    @Override
    public void onAdLoaded() {
        // Setting loadFailed true is the ready marker that AdMobBanner.load and the managers test;
        // further load calls are skipped while it stays set.
        initializer.getAdBanner().loadFailed = true;
        if (listener != null) {
            listener.onAdLoaded();
        }

        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_loaded",
            initializer.getAdBanner().placement);
    }

    @Override
    public void onAdOpened() {
        // An opened banner is reported to the listener as a click.
        if (listener != null) {
            listener.onAdClicked();
        }

        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_click",
            initializer.getAdBanner().placement);
    }

    public AdMobBannerListener(AdEventListener listener, AdMobBanner.AdViewInitializer initializer) {
        super(listener);
        this.initializer = initializer;
    }
}
