package com.google.firebase;

/** Stand-in for FirebaseApp (not served): getInstance() gives the one default app; nothing to configure here. */
public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
