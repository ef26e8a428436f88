package e.g.b;

import kotlin.jvm.internal.Intrinsics;

/** Stand-in for another shrunk name of kotlin.jvm.internal.Intrinsics; hands on to it. */
public final class i_2 {
    private i_2() {
    }

    /** throwParameterIsNullException */
    public static void a(String name) {
        Intrinsics.checkNotNullParameter(null, name);
    }

    /** areEqual */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
