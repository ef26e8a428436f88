package d.d.b.b.a;

/** Stand-in for the shrunk name of Google Mobile Ads' LoadAdError; field a is the error code. */
public final class l_2 {
    public static final int NO_FILL = 3;

    public final int a;

    public l_2(int code) {
        a = code;
    }
}
