/*
 * When an interstitial closes, sets the shared InterstitialManager.lastShownTime to the current
 * time minus AdManager.requestTimeoutMs, backdating it by that timeout.
 */
package app.luckydraw.popup;

import ads.manager.AdEventListener;
import ads.manager.AdManager;
import ads.manager.InterstitialManager;

public final class LuckyDrawAdListener extends AdEventListener {

    public LuckyDrawAdListener() {
    }

    @Override
    public void onAdClosed() {
        InterstitialManager.lastShownTime=System.currentTimeMillis()-AdManager.requestTimeoutMs;

    }
}
