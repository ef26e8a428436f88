/*
 * Loads and shows one AdMob interstitial at a time on behalf of a manager. load resets the state
 * flags, then on the handler starts a request unless one is already in flight. The success
 * callback stores the ad, marks it ready through loadFailed, and wires a dismiss callback that
 * reports onAdClosed so ManagerListener can schedule the next load. show displays the held ad and
 * sets showing, which lets the next load call go ahead.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;

import ads.manager.AdManager;
import app.ads.base.BaseActivityAd;
import app.config.AnalyticsLogger;
import app.lifecycle.AppContext;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * AdMob interstitial adapter. It requests on the main handler and holds the loaded ad until show.
 */
public final class AdMobInterstitial extends BaseActivityAd {
    /**
     * Ad from the last successful load; null before that load completes and after show.
     */
    public InterstitialAd interstitialAd;
    /**
     * True from the start of a request until its callback runs; a request posted while it is set
     * does nothing.
     */
    public boolean loading;

    @Override
    public void load() {
        // Goes ahead when the last ad was shown or no ready ad is held, so a ready, unshown ad is
        // kept.
        if (showing || !loadFailed) {
            showing = false;
            loadFailed = false;
            loaded = false;
            // Cleared at once, before the request is posted, so show finds nothing until the new
            // ad arrives.
            interstitialAd = null;
            AppContext.getHandler().post(new Runnable() {
                @Override
                public final void run() {
                    if (!loading) {
                        loading = true;
                        Context context = AppContext.getContext();
                        // Debug mode swaps in a fixed ad unit id.
                        String adUnitId = AdManager.debugMode ? "ca-app-pub-3940256099942544/1033173712" : AdMobInterstitial.this.adUnitId;

                        AdRequest.Builder builder = new AdRequest.Builder();
                        InterstitialAd.load(context, 
                            adUnitId,
                            new AdRequest(builder),
                            new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // Clearing loading lets the next load call start a new request.
                                loading = false;

                                AnalyticsLogger.instance.logEventWithValue(
                                    "admob_inters_failed",
                                    placement);

                                if (listener != null) {
                                    listener.onAdFailed(error.getCode());
                                }
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                loading = false;
                                interstitialAd = ad;
                                // Marks the ad ready (the managers' test), and tells the listener
                                // when the shown ad is closed, so the manager loads the next one.
                                loadFailed = true;
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (listener != null) {
                                            listener.onAdClosed();
                                        }
                                    }
                                });
                                AnalyticsLogger.instance.logEventWithValue(
                                    "admob_inters_loaded",
                                    placement);

                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                            }

                        });
                    }
                }
            });

        }
    }

    @Override
    public void show(Activity activity) {
        // Shows only when an ad is held and an activity of the app is started.
        if (interstitialAd != null && AppContext.startedActivityCount > 0) {
            showing = true;
            interstitialAd.show(activity);
        }

        // The held ad is cleared whether or not it was shown.
        interstitialAd = null;
    }

    @Override
    public int getAdType() {
        return 0;
    }
}
