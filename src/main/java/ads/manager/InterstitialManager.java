/*
 * Coordinates the interstitial adapters. loadAds hands the placement and a ManagerListener to each
 * adapter that holds no unshown ad, then starts its load; ManagerListener and a 2 s delayed check
 * report readiness. showAd shows the highest-priority ready adapter, at most once per
 * AdManager.requestTimeoutMs across all managers.
 */
package ads.manager;

import android.app.Activity;

import ads.admob.AdMobInterstitial;
import app.ads.base.BaseActivityAd;
import app.ads.network.FacebookInterstitialAd;
import app.lifecycle.AppContext;

import java.util.ArrayList;

public final class InterstitialManager {

    /**
     * Set at construction: AdMobInterstitial first, then FacebookInterstitialAd when the Audience
     * Network is available; this order breaks priority ties in showAd.
     */
    public final ArrayList<BaseActivityAd> adapters;
    public long loadStartTime;
    /**
     * The delayed check and non-top-priority loads only notify while this is false.
     */
    public boolean readyNotified;
    public AdEventListener listener;
    public String placement;

    public final boolean canShowAd() {
        for (BaseActivityAd adapter : adapters) {
            // Adapters whose ad was shown, or that are flagged loaded, are asked to load again
            // before the check.
            if (adapter.loaded || adapter.showing) {
                adapter.load();
            }
        }
        if (hasLoadedAdapter()) {
            long time = System.currentTimeMillis();
            // With lastShownTime still 0, elapsed is roughly the current epoch time in ms, so the
            // first check in a process is measured against that.
            long elapsed = (time - lastShownTime);
            if (elapsed > AdManager.requestTimeoutMs) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasLoadedAdapter() {
        for (BaseActivityAd adapter : adapters) {
            if (adapter.loadFailed && !adapter.showing) {
                return true;
            }
        }
        return false;
    }

    public final void loadAds() {
        try {
            if (!AdManager.enabled) {
                return;
            }

            long time = System.currentTimeMillis();
            // getPackageInfo can throw the checked NameNotFoundException, which the catch passes
            // on through rethrow.
            long installedTime = time - AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).firstInstallTime;
            // No ads during the first period after installation
            if (installedTime < AdManager.cacheTimeoutMs) {
                return;
            }

            loadStartTime = System.currentTimeMillis();
            readyNotified = false;
            int index = 0;

            for (int size = adapters.size(); index < size; ++index) {
                final BaseActivityAd adapter = adapters.get(index);
                // An adapter already holding an unshown ready ad keeps it and is not reloaded.
                if (adapter.loadFailed && !adapter.showing) {
                    continue;
                }
                adapter.selectPlacement(placement);
                adapter.listener = new ManagerListener(adapter, this);

                adapter.load();
            }

            // After 2000 ms, reports readiness if no load has reported it yet and some adapter
            // holds an ad, covering loads that finished inside the first 2 s.
            AppContext.getHandler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (!readyNotified && hasLoadedAdapter()) {
                        readyNotified = true;
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }
                }
            }, 2000);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void showAd(Activity activity) {
        // Nothing is shown while no activity of the app is started.
        if (AppContext.startedActivityCount <= 0) {
            return;
        }
        for (BaseActivityAd adapter : adapters) {
            if (adapter.loaded || adapter.showing) {
                adapter.load();
            }
        }
        long time = System.currentTimeMillis();
        long elapsed = (time - lastShownTime);
        // Less than requestTimeoutMs since the last show returns without showing; equality passes
        // here, while canShowAd needs strictly more.
        if (elapsed < AdManager.requestTimeoutMs) {
            return;
        }

        // Pick the available ad with the highest priority
        BaseActivityAd best = null;
        for (BaseActivityAd adapter : adapters) {
            if (adapter.loadFailed && !adapter.showing) {
                // Strict greater-than keeps the earlier adapter on a tie, so with priorities 2 and
                // 2 the AdMob adapter wins; a priority of -1 or less is never chosen.
                if (adapter.getPriority() > (best != null ? best.getPriority() : -1)) {
                    best = adapter;
                }
            }
        }
        if (best != null) {
            // Set before show, so the gap starts even if show returns without showing.
            lastShownTime = System.currentTimeMillis();
            best.show(activity);
        }
    }

    public InterstitialManager() {
        ArrayList<BaseActivityAd> adapters = new ArrayList<>();
        adapters.add(new AdMobInterstitial());
        if (AdManager.INSTANCE.isAudienceNetworkAvailable()) {
            adapters.add(new FacebookInterstitialAd());
        }
        this.adapters = adapters;
        this.placement = "";
    }

    public InterstitialManager(String placement) {
        ArrayList<BaseActivityAd> adapters = new ArrayList<>();
        adapters.add(new AdMobInterstitial());
        if (AdManager.INSTANCE.isAudienceNetworkAvailable()) {
            adapters.add(new FacebookInterstitialAd());
        }
        this.adapters = adapters;
        this.placement = "";

        this.placement = placement;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call and the cast is erased, so the original
        // throwable leaves unchanged; the return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Static, so a show through one manager delays shows through every other.
     */
    public static long lastShownTime;
}
