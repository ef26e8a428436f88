package d.d.b.b.c;

import android.util.Log;

/** Stand-in for the shrunk name of Google Mobile Ads' logger: writes to the Android log. */
public final class a {
    private a() {
    }

    public static void I2(String message) {
        Log.i("Ads", message);
    }

    public static void P2(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
