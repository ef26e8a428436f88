package d.d.d.x;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import d.d.b.b.n.f0;
import d.d.d.x.p.k_2;

/**
 * Stand-in for the shrunk name of FirebaseRemoteConfig (see com.google.firebase.remoteconfig):
 * b = its executor, c = the fetched values, d = the activated ones.
 */
public abstract class i_2 {
    public final Executor b = Executors.newSingleThreadExecutor();
    public final Store c = new Store();
    public final Store d = new Store();

    /** One set of values kept in memory; c() gets it as a task. */
    public static final class Store {
        private volatile k_2 container;

        public f0<k_2> c() {
            return new f0<>(Tasks.forResult(container));
        }

        public k_2 get() {
            return container;
        }

        public void put(k_2 container) {
            this.container = container;
        }
    }
}
