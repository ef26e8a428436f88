package z3;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for another shrunk name of kotlin.jvm.internal.Intrinsics; hands on to it. */
public final class n40 {
    private n40() {
    }

    /** checkNotNull */
    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** checkNotNullParameter */
    public static void c(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }
}
