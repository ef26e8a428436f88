package d.g.a;

import com.squareup.picasso.Request;

/** Stand-in for the shrunk name of Picasso's Utils: hands on to it. */
public final class g0 {
    private g0() {
    }

    /** createKey(request, builder): the memory cache's key. */
    public static String e(x request, StringBuilder builder) {
        return (String) t.call("com.squareup.picasso.Utils", "createKey",
                new Class<?>[]{Request.class, StringBuilder.class}, null, request.a, builder);
    }
}
