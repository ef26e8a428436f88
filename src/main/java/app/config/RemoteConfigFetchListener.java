/*
 * Turns a task's outcome into a boolean for an optional Function1 callback given at construction.
 * On success it gets the fetched and activated config caches of ConfigManager's
 * FirebaseRemoteConfig and chains a continuation once both complete. It then posts the success
 * report to AppContext's handler. An exception thrown in either branch is caught and ignored.
 */
package app.config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import app.lifecycle.AppContext;
import kotlin.jvm.functions.Function1;

/**
 * Reports true one second after isSuccessful() holds, or false at once otherwise. A null callback
 * is ignored.
 */
public final class RemoteConfigFetchListener<TResult> implements OnCompleteListener<Void> {

    public final Function1 callback;



    @Override
    public final void onComplete(Task<Void> it) {
        try {
            if (it.isSuccessful()) {
                // Activate the fetched values, then report success after a short delay.
                FirebaseRemoteConfig remoteConfig = ConfigManager.INSTANCE.getConfig();
                Task<ConfigContainer> firstTask = remoteConfig.fetchedConfigsCache.get();
                Task<ConfigContainer> secondTask = remoteConfig.activatedConfigsCache.get();
                // whenAllComplete finishes once both cache tasks finish, whether they succeeded or
                // failed. The continuation then runs on the remote config's own executor.
                Tasks.whenAllComplete(firstTask, secondTask)
                        .continueWithTask(remoteConfig.executor, new d.d.d.x.c(remoteConfig, firstTask, secondTask));
                // The report runs on the handler's thread after a fixed 1000 ms, without waiting
                // for the chained task to finish.
                AppContext.Companion.getHandler()
                        .postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                Function1 callback = RemoteConfigFetchListener.this.callback;
                                if (callback != null) {
                                    callback.invoke(true);
                                }

                            }
                        }, 1000L);
            } else {
                Function1 callback = this.callback;
                if (callback != null) {
                    callback.invoke(false);
                }
            }
        } catch (Exception e) {
        }

    }


    /**
     * The callback may be null; both branches check it before invoking.
     */
    public RemoteConfigFetchListener(Function1 callback) {
        this.callback = callback;
    }
}
