package d.d.b.b.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import standin.ads.PlaceholderAd;

/**
 * Stand-in for the shrunk name of Google Mobile Ads' BaseAdView: a banner that loads a plain
 * placeholder (see standin.ads.PlaceholderAd) and tells its listener as the SDK does. A tap opens
 * nothing, so opened, clicked and closed follow each other at once.
 */
public abstract class k_2 extends FrameLayout {
    private String adUnitId;
    private g adSize = g.h;
    private c listener;

    protected k_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(g adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a(f request) {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.fails(adUnitId)) {
                if (listener != null) {
                    listener.c(new l_2(l_2.NO_FILL));
                }
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), 0xFF2E7D32, v -> {
                if (listener != null) {
                    listener.g();
                    listener.v();
                    listener.b();
                }
            }), new LayoutParams(PlaceholderAd.px(getContext(), adSize.width),
                    PlaceholderAd.px(getContext(), adSize.height), Gravity.CENTER));
            if (listener != null) {
                listener.f();
            }
        });
    }
}
