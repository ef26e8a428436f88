package d.g.a;

import android.net.Uri;

import com.squareup.picasso.Request;

/** Stand-in for the shrunk name of Picasso's Request: holds the real one. */
public final class x {
    public final Request a;

    public x(Uri uri) {
        a = new Request.Builder(uri).build();
    }
}
