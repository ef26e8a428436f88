package m.y;

/** Stand-in for the shrunk name of kotlin.ranges.IntRange: a progression with step 1. */
public final class c extends a {
    public c(int first, int last) {
        super(first, last, 1);
    }
}
