package m;

/** Stand-in for the shrunk name of kotlin.Unit: its field a hands on kotlin.Unit.INSTANCE. */
public final class o_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private o_2() {
    }
}
