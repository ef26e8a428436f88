package d.d.b.b.a;

/** Stand-in for the shrunk name of Google Mobile Ads' AdRequest (new f(builder) = builder.build()). */
public final class f {
    public f(a builder) {
    }

    /** AdRequest.Builder */
    public static final class a {
    }
}
