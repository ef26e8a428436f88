package d.d.d.x;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.concurrent.Callable;

/** Stand-in for the shrunk name of Remote Config's reset job: drops the fetched and the activated values. */
public final class b implements Callable<Void> {
    private final FirebaseRemoteConfig remoteConfig;

    public b(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public Void call() {
        remoteConfig.fetchedConfigsCache.put(null);
        remoteConfig.activatedConfigsCache.put(null);
        return null;
    }
}
