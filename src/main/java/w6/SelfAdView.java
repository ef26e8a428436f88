package w6;

import android.content.Context;
import android.webkit.WebView;

/** The self-promotion ad: a page in a WebView, for the ad unit it names. */
public final class SelfAdView extends WebView {
    private String unitId;

    public SelfAdView(Context context) {
        super(context);
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
