package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config's value: a string as the config server gave it. */
public final class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
