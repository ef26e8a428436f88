package i.w.a;

/**
 * Stand-in for the shrunk name of androidx.security.crypto.MasterKey (that library is not served):
 * a_4 is the key's alias in the Android Keystore.
 */
public final class b {
    public final String a_4;
    public final Object spec;

    public b(String alias, Object spec) {
        this.a_4 = alias;
        this.spec = spec;
    }
}
