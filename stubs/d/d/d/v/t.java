package d.d.d.v;

import com.google.firebase.messaging.FirebaseMessaging;

import d.d.b.b.n.j_2;

/** Stand-in for the shrunk name of Firebase Messaging's token job: completes the task with the token. */
public final class t implements Runnable {
    private final j_2<String> source;

    public t(FirebaseMessaging messaging, j_2<String> source) {
        this.source = source;
    }

    @Override
    public void run() {
        source.setResult(FirebaseMessaging.o.token());
    }
}
