package m.b0;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Stand-in for the shrunk name of kotlin.text.StringsKt, in the form of its default-argument
 * bridges: bit i of the last argument set means value parameter i takes its default.
 */
public final class h_2 {
    private h_2() {
    }

    private static boolean set(int mask, int index) {
        return (mask & (1 << index)) != 0;
    }

    /** contains(other, ignoreCase = false) */
    public static boolean c(CharSequence text, CharSequence other, boolean ignoreCase, int mask) {
        return StringsKt.contains(text, other, !set(mask, 1) && ignoreCase);
    }

    /** endsWith(suffix, ignoreCase = false) */
    public static boolean d(String text, String suffix, boolean ignoreCase, int mask) {
        return StringsKt.endsWith(text, suffix, !set(mask, 1) && ignoreCase);
    }

    /** equals(other, ignoreCase) */
    public static boolean e(String text, String other, boolean ignoreCase) {
        return StringsKt.equals(text, other, ignoreCase);
    }

    /** indexOf(char, startIndex = 0, ignoreCase = false) */
    public static int j(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.indexOf(text, c, set(mask, 1) ? 0 : startIndex, !set(mask, 2) && ignoreCase);
    }

    /** lastIndexOf(char, startIndex = lastIndex, ignoreCase = false) */
    public static int n(CharSequence text, char c, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.lastIndexOf(text, c, set(mask, 1) ? text.length() - 1 : startIndex, !set(mask, 2) && ignoreCase);
    }

    /** lastIndexOf(string, startIndex = lastIndex, ignoreCase = false) */
    public static int o(CharSequence text, String other, int startIndex, boolean ignoreCase, int mask) {
        return StringsKt.lastIndexOf(text, other, set(mask, 1) ? text.length() - 1 : startIndex, !set(mask, 2) && ignoreCase);
    }

    /** replace(oldValue, newValue, ignoreCase = false), literal */
    public static String w(String text, String oldValue, String newValue, boolean ignoreCase, int mask) {
        return StringsKt.replace(text, oldValue, newValue, !set(mask, 2) && ignoreCase);
    }

    /** split(*delimiters, ignoreCase = false, limit = 0) */
    public static List<String> z(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask) {
        return StringsKt.split(text, delimiters, !set(mask, 1) && ignoreCase, set(mask, 2) ? 0 : limit);
    }

    /** startsWith(prefix, ignoreCase = false) */
    public static boolean A(String text, String prefix, boolean ignoreCase, int mask) {
        return StringsKt.startsWith(text, prefix, !set(mask, 1) && ignoreCase);
    }
}
