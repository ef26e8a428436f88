package d.d.b.b.i.a;

/** Stand-in for the shrunk name of Google Mobile Ads' client singletons: d.c reads a feature flag. */
public final class cr {
    public static final cr d = new cr();

    public final Flags c = new Flags();

    private cr() {
    }

    public static final class Flags {
        public <T> T a(uu<T> flag) {
            return flag.value;
        }
    }
}
