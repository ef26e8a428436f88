package d.d.d.x;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.List;

/**
 * Stand-in for the shrunk name of Remote Config's activation: once both stores answered, the
 * fetched values become the active ones if they are newer; the task's result tells whether they did.
 */
public final class c implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final FirebaseRemoteConfig remoteConfig;
    private final Task<ConfigContainer> fetched;
    private final Task<ConfigContainer> activated;

    public c(FirebaseRemoteConfig remoteConfig, Task<ConfigContainer> fetched, Task<ConfigContainer> activated) {
        this.remoteConfig = remoteConfig;
        this.fetched = fetched;
        this.activated = activated;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> both) {
        ConfigContainer next = fetched.isSuccessful() ? fetched.getResult() : null;
        ConfigContainer current = activated.isSuccessful() ? activated.getResult() : null;
        if (next == null || (current != null && current.fetchTime >= next.fetchTime)) {
            return Tasks.forResult(false);
        }
        remoteConfig.activatedConfigsCache.put(next);
        return Tasks.forResult(true);
    }
}
