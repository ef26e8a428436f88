package d.d.b.b.i.a;

import android.content.Context;

/** Stand-in for the shrunk name of Google Mobile Ads' feature flags; i3: start-up runs in full. */
public final class cv {
    public static final uu<Boolean> i3 = new uu<>(true);

    private cv() {
    }

    /** Loads the flags; the stand-in's are fixed. */
    public static void a(Context context) {
    }
}
