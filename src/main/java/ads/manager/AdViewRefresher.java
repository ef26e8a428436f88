/*
 * Runnable that, each time it runs, asks its KTAdView to load ads again.
 */
package ads.manager;

import com.quamevel.ktad.KTAdView;

public final class AdViewRefresher implements Runnable {

	public final KTAdView view;

	@Override
	public final void run() {
		this.view.loadAds();
	}

	public AdViewRefresher(KTAdView view) {
		this.view = view;
	}

}
