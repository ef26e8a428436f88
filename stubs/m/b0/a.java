package m.b0;

import java.nio.charset.Charset;

/** Stand-in for the shrunk name of kotlin.text.Charsets: a is UTF_8. */
public final class a {
    public static final Charset a = kotlin.text.Charsets.UTF_8;

    private a() {
    }
}
