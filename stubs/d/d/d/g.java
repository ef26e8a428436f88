package d.d.d;

/** Stand-in for the shrunk name of FirebaseApp: b() gives the one default app; nothing to configure here. */
public final class g {
    private static final g DEFAULT = new g();

    private g() {
    }

    /** getInstance */
    public static g b() {
        return DEFAULT;
    }
}
