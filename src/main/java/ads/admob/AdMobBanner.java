/*
 * Wraps an AdMob banner view as a BaseViewAd. The AdView is built lazily by AdViewInitializer on
 * the first getAdView2 call. That call reads adUnitId and size and attaches an AdMobBannerListener
 * that reports back to this banner. load then requests an ad into that view, and getView hands the
 * same view to the caller while logging a show event.
 */
package ads.admob;

import android.content.Context;
import android.view.View;

import ads.manager.AdManager;
import ads.manager.BannerSize;
import app.ads.base.BaseViewAd;
import app.config.AnalyticsLogger;
import app.device.DeviceInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AdMobBanner extends BaseViewAd {
    public final Context context;
    public final Lazy adViewLazy;

    static {
        // Fills propertyRefs with one Kotlin property reference describing the adView getter.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl propertyReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AdMobBanner.class), "adView",
                "getAdView()Lcom/google/android/gms/ads/AdView;");
        properties[0] = propertyReference;
        propertyRefs = properties;
    }

    @Override
    public void load() {
        String adUnitId = getAdView2().getAdUnitId();
        // An empty ad unit id skips the request and only logs placement_not_found; if
        // getSimCountry returned "us", the logged value would be "us_0".
        if (adUnitId.length() > 0) {
            // Requests only when showing is set or loadFailed is false; AdMobBannerListener sets
            // loadFailed true once an ad loads, so later calls are skipped until that flag
            // changes.
            if (showing || !loadFailed) {
                showing = false;
                loadFailed = false;
                loaded = false;
                BaseAdView adView = getAdView2();
                AdRequest.Builder builder = new AdRequest.Builder();
                adView.loadAd(new AdRequest(builder));
            }
        } else {
            AnalyticsLogger.instance.logEventWithValue(
                "placement_not_found",
                DeviceInfo.INSTANCE.getSimCountry() + "_0");
        }
    }

    @Override
    public View getView() {
        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_show",
            placement);

        return getAdView2();
    }

    /**
     * The first call runs AdViewInitializer and caches the view, and later calls return that same
     * instance, so adUnitId and size must be set before this is first reached.
     */
    public final AdView getAdView2() {
        Lazy lazy = adViewLazy;
        return (AdView) lazy.getValue();
    }

    @Override
    public int getAdType() {
        return 0;
    }

    public AdMobBanner(Context context) {
        this.context = context;
        adViewLazy = LazyKt.lazy(new AdViewInitializer());
    }

    // Creates the AdView on first access
    public final class AdViewInitializer extends Lambda implements Function0 {

        public AdViewInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            AdView adView = new AdView(AdMobBanner.this.context);
            // Debug mode swaps in a fixed ad unit id for the configured one.
            adView.setAdUnitId(AdManager.debugMode ? "ca-app-pub-3940256099942544/6300978111" : adUnitId);
            AdSize adSize = AdSize.BANNER;
            BannerSize size = AdMobBanner.this.size;
            // A null size keeps BANNER, and RECTANGLE maps to MEDIUM_RECTANGLE.
            if (size != null) {
                switch (size) {
                    case BANNER:
                        adSize = AdSize.BANNER;
                        break;
                    case LARGE_BANNER:
                        adSize = AdSize.LARGE_BANNER;
                        break;
                    case RECTANGLE:
                        adSize = AdSize.MEDIUM_RECTANGLE;
                        break;
                }
            }
            adView.setAdSize(adSize);
            // The listener gets this initializer so its callbacks can reach the owning banner and
            // its placement.
            adView.setAdListener(new AdMobBannerListener(AdMobBanner.this.listener, this));
            return adView;
        }

        // The banner that owns this view
        public AdMobBanner getAdBanner() {
            return AdMobBanner.this;
        }
    }

    public static final KProperty[] propertyRefs;
}
