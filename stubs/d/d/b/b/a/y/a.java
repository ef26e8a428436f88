package d.d.b.b.a.y;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;

import d.d.b.b.a.f;
import d.d.b.b.a.l_2;
import standin.ads.PlaceholderAd;

/**
 * Stand-in for the shrunk name of Google Mobile Ads' InterstitialAd: a(...) loads one (answered on
 * the main looper, see standin.ads.PlaceholderAd), d(activity) shows it as a plain full-screen
 * placeholder and tells its FullScreenContentCallback when that is closed.
 */
public final class a {
    private FullScreenContentCallback callback;

    private a() {
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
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
        FullScreenContentCallback shownCallback = callback;
        PlaceholderAd.showFullScreen(activity, 0xFF2E7D32, shownCallback == null ? null : new PlaceholderAd.Events() {
            @Override
            public void shown() {
            }

            @Override
            public void clicked() {
            }

            @Override
            public void closed() {
                shownCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
