package d.d.b.b.a;

/** Stand-in for the shrunk name of Google Mobile Ads' AdListener: the banner's events, each a no-op here. */
public abstract class c {
    /** onAdClicked */
    public void v() {
    }

    /** onAdClosed */
    public void b() {
    }

    /** onAdFailedToLoad */
    public void c(l_2 error) {
    }

    /** onAdLoaded */
    public void f() {
    }

    /** onAdOpened */
    public void g() {
    }
}
