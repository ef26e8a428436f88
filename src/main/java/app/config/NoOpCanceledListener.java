package app.config;

/**
 * Shared listener for callers that ignore cancellation.
 */
public final class NoOpCanceledListener implements d.d.b.b.n.c {
    public static final NoOpCanceledListener instance = new NoOpCanceledListener();

    @Override
    public final void a() {
    }
}
