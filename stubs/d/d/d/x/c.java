package d.d.d.x;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

import d.d.d.x.p.k_2;

/**
 * Stand-in for the shrunk name of Remote Config's activation: once both stores answered, the
 * fetched values become the active ones if they are newer; the task's result tells whether they did.
 */
public final class c implements Continuation<List<Task<?>>, Task<Boolean>> {
    private final i_2 remoteConfig;
    private final d.d.b.b.n.i_2<k_2> fetched;
    private final d.d.b.b.n.i_2<k_2> activated;

    public c(i_2 remoteConfig, d.d.b.b.n.i_2<k_2> fetched, d.d.b.b.n.i_2<k_2> activated) {
        this.remoteConfig = remoteConfig;
        this.fetched = fetched;
        this.activated = activated;
    }

    @Override
    public Task<Boolean> then(Task<List<Task<?>>> both) {
        k_2 next = fetched.n() ? fetched.task.getResult() : null;
        k_2 current = activated.n() ? activated.task.getResult() : null;
        if (next == null || (current != null && current.fetchTime >= next.fetchTime)) {
            return Tasks.forResult(false);
        }
        remoteConfig.d.put(next);
        return Tasks.forResult(true);
    }
}
