package m.p;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** Stand-in for the shrunk name of kotlin.collections.ArraysKt, in its default-argument form. */
public final class g {
    private g() {
    }

    /** joinToString(separator, prefix = "", postfix = "", limit = -1, truncated = "...", transform = null) */
    public static String m(char[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
                           CharSequence truncated, Function1<? super Character, ? extends CharSequence> transform, int mask) {
        return ArraysKt.joinToString(array, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
