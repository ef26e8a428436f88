package app.config;

import d.d.b.b.i.a.a23;

import app.lifecycle.AppContext;
import kotlin.jvm.functions.Function1;

/**
 * Reports true one second after n() holds, or false at once otherwise. A null callback is ignored.
 */
public final class RemoteConfigFetchListener<TResult> implements d.d.b.b.n.d_2<Void> {

    public final Function1 callback;



    @Override
    public final void onComplete(d.d.b.b.n.i_2<Void> it) {
        // Any exception here is swallowed, and the callback then receives nothing at all.
        try {
            if (it.n()) {
                // Activate the fetched values, then report success after a short delay.
                d.d.d.x.i_2 remoteConfig = ConfigManager.INSTANCE.getConfig();
                d.d.b.b.n.i_2<d.d.d.x.p.k_2> firstTask = remoteConfig.c.c();
                d.d.b.b.n.i_2<d.d.d.x.p.k_2> secondTask = remoteConfig.d.c();
                a23.f(firstTask, secondTask).h(remoteConfig.b, new d.d.d.x.c(remoteConfig, firstTask, secondTask));
                // Success is posted on the AppContext handler after 1000 ms. The activation task
                // started above is not awaited.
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


    public RemoteConfigFetchListener(Function1 callback) {
        this.callback = callback;
    }
}
