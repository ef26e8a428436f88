package app.lifecycle;

import android.os.Handler;
import android.os.Looper;

import m.v.b.a;
import m.v.c.k_2;

public final class MainHandlerProvider extends k_2 implements a {
    public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

    @Override
    public Object invoke() {
        // Each call returns a new Handler on the main looper, so work posted to it runs on the
        // main thread.
        return new Handler(Looper.getMainLooper());
    }

    public MainHandlerProvider() {
        super(0);
    }
}
