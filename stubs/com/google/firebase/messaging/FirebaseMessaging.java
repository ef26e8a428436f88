package com.google.firebase.messaging;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.google.firebase.FirebaseApp;

import d.d.d.v.n0;

/**
 * Stand-in for Firebase Cloud Messaging's entry point: no push server here, so no message comes;
 * the token is asked for through h and d.d.d.v.t, and comes from the token store o.
 */
public final class FirebaseMessaging {
    /** The token store. */
    public static final n0 o = new n0();
    private static FirebaseMessaging instance;

    /** The instance-id service; there is none here. */
    public final d.d.d.r.a.a b = null;
    /** Runs the token work off the main thread. */
    public final Executor h = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "firebase-messaging");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }
}
