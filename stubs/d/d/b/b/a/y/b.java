package d.d.b.b.a.y;

import d.d.b.b.a.l_2;

/** Stand-in for the shrunk name of Google Mobile Ads' InterstitialAdLoadCallback. */
public abstract class b {
    /** onAdFailedToLoad */
    public void a(l_2 error) {
    }

    /** onAdLoaded, with the InterstitialAd (d.d.b.b.a.y.a) */
    public void b(Object ad) {
    }
}
