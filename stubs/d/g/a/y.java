package d.g.a;

import android.net.Uri;

/** Stand-in for the shrunk name of Picasso's RequestCreator; the request goes to the real Picasso. */
public final class y {
    public final t a;
    public final Uri uri;
    /** deferred (fit()) */
    public boolean c;
    /** placeholderResId */
    public int d_4;

    public y(t picasso, Uri uri, int resourceId) {
        this.a = picasso;
        this.uri = uri;
    }

    /** createRequest(started) */
    public x a(long started) {
        return new x(uri);
    }
}
