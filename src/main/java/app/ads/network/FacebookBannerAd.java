/*
 * Facebook Audience Network banner wrapped as a BaseViewAd. The AdView is built lazily on the
 * first getAdView call, using the adUnitId and size present at that moment, so selectPlacement and
 * size must be set before the first load or getView. Its SDK listener feeds BaseAd.adListener,
 * which updates the flags and forwards to the outer listener. load keeps an ad that is loaded and
 * not showing, and logs an analytics event instead of loading when no ad unit id is set.
 */
package app.ads.network;

import android.content.Context;
import android.view.View;

import app.ads.base.BaseViewAd;
import app.config.AnalyticsLogger;
import app.device.DeviceInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FacebookBannerAd extends BaseViewAd {

    @Override
    public int getAdType() {
        return 1; // FACEBOOK
    }

    public final Context context;

    /**
     * Kotlin lazy delegate: AdViewInitializer runs once and the same AdView is returned
     * afterwards, even if adUnitId or size change later.
     */
    public final Lazy adView$delegate = LazyKt.lazy(new AdViewInitializer());

    public final AdView getAdView() {
        Lazy lazy = adView$delegate;
        return (AdView) lazy.getValue();
    }

    public FacebookBannerAd(Context context) {
        this.context = context;
    }

    @Override
    public void load() {
        if(adUnitId.length() > 0) {
            // A showing ad is reloaded, a loaded one that is not showing is kept, and anything
            // else starts a new request.
            if (showing) {
            } else if (loaded) {
                return;
            }

            // Flags are cleared before loadAd so the callback outcome alone decides them again.
            showing = false;
            loadFailed = false;
            loaded = false;
            getAdView().loadAd();
        } else {
            // The event value is the SIM country plus the suffix "_1", matching this class's ad
            // type 1.
            AnalyticsLogger.instance.logEventWithValue("placement_not_found", DeviceInfo.INSTANCE.getSimCountry() + "_1");
        }
    }

    @Override
    public View getView() {
        // Each getView call logs one show event for the current placement.
        AnalyticsLogger.instance.logEventWithValue("fb_banner_show", placement);
        return getAdView();
    }

    private final class AdViewInitializer extends Lambda<AdView> implements Function0<AdView> {
        AdViewInitializer() {
            super(0);
        }

        @Override
        public final AdView invoke() {
            AdSize adSize;
            if (size != null) {
                // BannerSize ordinal 0 gives height 50, 1 gives height 90, any other gives the 250
                // rectangle; a null size also gives the rectangle.
                switch (size.ordinal()) {
                    case 0:
                        adSize = AdSize.BANNER_HEIGHT_50;
                        break;
                    case 1:
                        adSize = AdSize.BANNER_HEIGHT_90;
                        break;
                    default:
                        adSize = AdSize.RECTANGLE_HEIGHT_250;
                        break;
                }
            } else {
                adSize = AdSize.RECTANGLE_HEIGHT_250;
            }

            AdView adView = new AdView(context, adUnitId, adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The SDK error code passes through to adListener, which marks the load failed
                    // and forwards it.
                    adListener.onAdFailed(adError.getErrorCode());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adListener.onAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    adListener.onAdClicked();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            return adView;
        }

    }

}
