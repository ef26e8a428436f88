/*
 * Facebook Audience Network interstitial wrapped as a BaseActivityAd. The InterstitialAd is built
 * lazily with AdManager.appContext and the adUnitId set at first access, so selectPlacement must
 * precede the first load or show. load posts the SDK request to the shared AppContext handler, and
 * show displays the ad only when the SDK reports it loaded and at least one activity is started.
 * SDK callbacks go straight to the outer listener rather than through BaseAd.adListener, so here
 * the flags change only in load, show and onAdLoaded.
 */
package app.ads.network;

import android.app.Activity;
import android.os.Handler;

import ads.manager.AdManager;
import app.ads.base.BaseActivityAd;
import app.lifecycle.AppContext;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FacebookInterstitialAd extends BaseActivityAd {

    @Override
    public int getAdType() {
        return 1; // FACEBOOK
    }

    public final Lazy interstitial$delegate = LazyKt.lazy(new InterstitialInitializer());

    public final InterstitialAd getInterstitial() {
        Lazy lazy = interstitial$delegate;
        return (InterstitialAd) lazy.getValue();
    }

    @Override
    public void load() {
        // A showing ad is reloaded, a loaded one that is not showing is kept, and anything else
        // starts a new request.
        if (showing) {
        } else if (loaded) {
            return;
        }

        showing = false;
        loadFailed = false;
        loaded = false;

        // loadAd runs later from the handler, not inside load, so the lazy InterstitialAd may
        // first be built inside that runnable.
        Handler handler = AppContext.Companion.getHandler();
        handler.post(new Runnable() {
            @Override
            public final void run() {
                FacebookInterstitialAd.this.getInterstitial().loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Does nothing unless an ad is loaded and an activity is started; the activity argument is
        // not used.
        if (getInterstitial().isAdLoaded()) {
            if (AppContext.startedActivityCount > 0) {
                // showing stays true afterwards, so the next load call requests a fresh ad.
                showing = true;
                getInterstitial().show();
            }
        }
    }


    private final class InterstitialInitializer extends Lambda<InterstitialAd> implements Function0<InterstitialAd> {
        InterstitialInitializer() {
            super(0);
        }

        @Override
        public final InterstitialAd invoke() {
            // Uses the application context rather than an Activity, and the adUnitId as it stands
            // at first access.
            InterstitialAd interstitialAd = new InterstitialAd(AdManager.appContext, adUnitId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal only reports onAdClosed; showing is not reset here.
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (listener != null) {
                        listener.onAdFailed(adError.getErrorCode());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Marks the ad ready (the managers' test), as AdMobInterstitial does.
                    loadFailed = true;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });

            return interstitialAd;
        }

    }

}
