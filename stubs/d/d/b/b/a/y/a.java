package d.d.b.b.a.y;

import android.app.Activity;
import android.content.Context;

import d.d.b.b.a.f;
import d.d.b.b.a.l_2;
import standin.ads.PlaceholderAd;

/**
 * Stand-in for the shrunk name of Google Mobile Ads' InterstitialAd: a(...) loads one (answered on
 * the main looper, see standin.ads.PlaceholderAd), d(activity) shows it as a plain full-screen
 * placeholder.
 */
public final class a {
    private a() {
    }

    /** InterstitialAd.load */
    public static void a(Context context, String adUnitId, f request, b callback) {
        PlaceholderAd.post(() -> {
            if (PlaceholderAd.fails(adUnitId)) {
                callback.a(new l_2(l_2.NO_FILL));
            } else {
                callback.b(new a());
            }
        });
    }

    /** show */
    public void d(Activity activity) {
        PlaceholderAd.showFullScreen(activity, 0xFF2E7D32, null);
    }
}
