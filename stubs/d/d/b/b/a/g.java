package d.d.b.b.a;

/** Stand-in for the shrunk name of Google Mobile Ads' AdSize: the three banner sizes used, in dp. */
public final class g {
    /** BANNER */
    public static final g h = new g(320, 50);
    /** LARGE_BANNER */
    public static final g j = new g(320, 100);
    /** MEDIUM_RECTANGLE */
    public static final g l = new g(300, 250);

    final int width;
    final int height;

    private g(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
