package d.d.b.b.i.a;

import android.content.Context;

/** Stand-in for the shrunk name of Google Mobile Ads' module loader: the stand-in has no module to load. */
public final class d50 {
    public static d50 b;

    public void a(Context context, String moduleName) {
    }
}
