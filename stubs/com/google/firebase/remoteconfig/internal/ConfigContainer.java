package com.google.firebase.remoteconfig.internal;

import java.util.Map;

/** Stand-in for Remote Config's ConfigContainer: one set of values and when it was fetched. */
public final class ConfigContainer {
    public final Map<String, String> values;
    public final long fetchTime;

    public ConfigContainer(Map<String, String> values, long fetchTime) {
        this.values = values;
        this.fetchTime = fetchTime;
    }
}
