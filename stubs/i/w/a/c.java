package i.w.a;

/** Stand-in for the shrunk name of androidx.security.crypto.MasterKeys: a is the default key size. */
public final class c {
    public static final int a = 256;

    private c() {
    }
}
