/*
 * Relays one interstitial adapter's events to its InterstitialManager's listener, sharing
 * readyNotified and loadStartTime with the manager's own delayed check.
 */
package ads.manager;

import app.ads.base.BaseActivityAd;
import app.lifecycle.AppContext;

public final class ManagerListener extends AdEventListener {

	public final BaseActivityAd adapter;
	public final InterstitialManager manager;

	@Override
	public void onAdLoaded() {
		int adType = adapter.getAdType();

		// The top-priority ad is reported at once, others only after the 2 s wait
		if (adapter.isTopPriority(adType)) {
			manager.readyNotified = true;
			if (manager.listener != null) {
				manager.listener.onAdLoaded();
			}
		} else {
			if (!manager.readyNotified) {
				long time = System.currentTimeMillis();
				// An ad loaded 1500 ms after loadStartTime stays silent here and the manager's
				// 2000 ms check reports it; one loaded at 2500 ms reports here.
				if (time - manager.loadStartTime > 2000) {
					manager.readyNotified = true;
					if (manager.listener != null) {
						manager.listener.onAdLoaded();
					}
				}
			}
		}
	}

	@Override
	public void onAdFailed(int errorCode) {
		if (manager.listener != null) {
			manager.listener.onAdFailed(errorCode);
		}
	}

	@Override
	public void onAdClicked() {
		if (manager.listener != null) {
			manager.listener.onAdClicked();
		}
	}

	@Override
	public void onAdClosed() {


        // The closed adapter still has showing set, so the delayed loadAds reloads it instead of
        // skipping it.
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                manager.loadAds();
            }
        }, 1000L /*1000ms*/);


        if (manager.listener != null) {
			manager.listener.onAdClosed();
		}
	}

	public ManagerListener(BaseActivityAd adapter, InterstitialManager manager) {
		this.adapter = adapter;
		this.manager = manager;
	}

}
