package androidx.security.crypto;

/**
 * Stand-in for androidx.security.crypto.MasterKey (that library is not served): getKeyAlias() is
 * the key's alias in the Android Keystore.
 */
public final class MasterKey {
    private final String keyAlias;
    public final Object spec;

    public MasterKey(String alias, Object spec) {
        this.keyAlias = alias;
        this.spec = spec;
    }

    public String getKeyAlias() {
        return keyAlias;
    }
}
