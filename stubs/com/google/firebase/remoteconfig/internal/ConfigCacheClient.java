package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Remote Config's ConfigCacheClient: one set of values kept in memory; get() gets it as a task. */
public final class ConfigCacheClient {
    private volatile ConfigContainer container;

    public Task<ConfigContainer> get() {
        return Tasks.forResult(container);
    }

    public ConfigContainer getBlocking() {
        return container;
    }

    public void put(ConfigContainer container) {
        this.container = container;
    }
}
