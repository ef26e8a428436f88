package ads.admob;

import ads.manager.AdEventListener;
import app.config.AnalyticsLogger;

import d.d.b.b.a.l_2;

/**
 * Forwards banner events to the listener and logs each one with the owning banner's placement.
 */
public final class AdMobBannerListener extends AdMobListener {
    public final AdMobBanner.AdViewInitializer initializer;

    @Override
    public void c(l_2 error) {
        // The error code error.a is passed on unchanged.
        if (listener != null) {
            listener.onAdFailed(error.a);
        }

        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_failed",
            initializer.getAdBanner().placement);
    }

    @Override
    public void f() {
        // Setting loadFailed marks the banner ready, so load() sends no new request until showing
        // is set.
        initializer.getAdBanner().loadFailed = true;
        if (listener != null) {
            listener.onAdLoaded();
        }

        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_loaded",
            initializer.getAdBanner().placement);
    }

    @Override
    public void g() {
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
