package ads.admob;

import android.content.Context;
import android.view.View;

import ads.manager.AdManager;
import ads.manager.BannerSize;
import app.ads.base.BaseViewAd;
import app.config.AnalyticsLogger;
import app.device.DeviceInfo;

import com.google.android.gms.ads.AdView;

import d.d.b.b.a.f;
import d.d.b.b.a.g;
import d.d.b.b.a.k_2;

import m.e;
import m.v.c.s;
import m.v.c.v;
import m.z.i_2;

/**
 * AdMob banner adapter whose AdView is created on first access.
 */
public final class AdMobBanner extends BaseViewAd {
    public final Context context;
    public final e adViewLazy;

    static {
        // Property reference for the adView property, kept in propertyRefs[0].
        i_2[] properties = new i_2[1];
        s propertyReference = new s(v.a(AdMobBanner.class), "adView", "getAdView()Lcom/google/android/gms/ads/AdView;");
        properties[0] = propertyReference;
        propertyRefs = properties;
    }

    @Override
    public void load() {
        // Reading the ad unit id creates the AdView if it does not exist yet.
        String adUnitId = getAdView2().getAdUnitId();
        // An empty ad unit id means nothing loads. The placement id is logged with the suffix
        // "_0".
        if (adUnitId.length() > 0) {
            // Requests only when showing is set or loadFailed is clear.
            if (showing || !loadFailed) {
                showing = false;
                loadFailed = false;
                loaded = false;
                k_2 adView = getAdView2();
                f.a builder = new f.a();
                adView.a(new f(builder));
            }
        } else {
            AnalyticsLogger.instance.logEventWithValue(
                "placement_not_found",
                DeviceInfo.INSTANCE.getSimCountry() + "_0");
        }
    }

    @Override
    public View getView() {
        // Logs a show every time the view is fetched.
        AnalyticsLogger.instance.logEventWithValue(
            "admob_banner_show",
            placement);

        return getAdView2();
    }

    public final AdView getAdView2() {
        e lazy = adViewLazy;
        i_2 property = propertyRefs[0];
        return (AdView) lazy.getValue();
    }

    @Override
    public int getAdType() {
        return 0;
    }

    public AdMobBanner(Context context) {
        this.context = context;
        // The initializer runs on first access and reads size, listener and adUnitId then, so
        // these must be set before that point.
        adViewLazy = d.e.a.x.g.a.s1(new AdViewInitializer());
    }

    // Creates the AdView on first access
    public final class AdViewInitializer extends m.v.c.k_2 implements m.v.b.a {

        public AdViewInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            AdView adView = new AdView(AdMobBanner.this.context);
            adView.setAdUnitId(AdManager.debugMode ? "ca-app-pub-3940256099942544/6300978111" : adUnitId);
            // BANNER's size applies when size is null.
            g adSize = g.h;
            BannerSize size = AdMobBanner.this.size;
            if (size != null) {
                switch (size) {
                    case BANNER:
                        adSize = g.h;
                        break;
                    case LARGE_BANNER:
                        adSize = g.j;
                        break;
                    case RECTANGLE:
                        adSize = g.l;
                        break;
                }
            }
            adView.setAdSize(adSize);
            // The listener is bound once at creation, so a later change to listener does not reach
            // this view.
            adView.setAdListener(new AdMobBannerListener(AdMobBanner.this.listener, this));
            return adView;
        }

        // The banner that owns this view
        public AdMobBanner getAdBanner() {
            return AdMobBanner.this;
        }
    }

    public static final i_2[] propertyRefs;
}
