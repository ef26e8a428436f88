package d.d.d.x;

import java.util.concurrent.Callable;

/** Stand-in for the shrunk name of Remote Config's reset job: drops the fetched and the activated values. */
public final class b implements Callable<Void> {
    private final i_2 remoteConfig;

    public b(i_2 remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public Void call() {
        remoteConfig.c.put(null);
        remoteConfig.d.put(null);
        return null;
    }
}
