package d.d.d.v;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

/** Stand-in for the shrunk name of Firebase Messaging's token job: completes the task with the token. */
public final class t implements Runnable {
    private final TaskCompletionSource<String> source;

    public t(FirebaseMessaging messaging, TaskCompletionSource<String> source) {
        this.source = source;
    }

    @Override
    public void run() {
        source.setResult(FirebaseMessaging.o.token());
    }
}
