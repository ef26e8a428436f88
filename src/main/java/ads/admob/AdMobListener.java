package ads.admob;

import ads.manager.AdEventListener;

/**
 * Forwards click and close events to the listener. A null listener drops them.
 */
public class AdMobListener extends d.d.b.b.a.c {

    public final AdEventListener listener;

    @Override
    public void v() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }

    }

    @Override
    public void b() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }

    }

    public AdMobListener(AdEventListener listener) {
        this.listener = listener;
    }

}
