/*
 * Base AdMob listener that forwards clicks and closes to an optional AdEventListener;
 * AdMobBannerListener adds the load and failure handling.
 */
package ads.admob;

import com.google.android.gms.ads.AdListener;

import ads.manager.AdEventListener;

public class AdMobListener extends AdListener {

    /**
     * May be null; each forward checks it first.
     */
    public final AdEventListener listener;

    @Override
    public void onAdClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }

    }

    @Override
    public void onAdClosed() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }

    }

    public AdMobListener(AdEventListener listener) {
        this.listener = listener;
    }

}
