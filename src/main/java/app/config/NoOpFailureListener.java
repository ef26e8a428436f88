package app.config;

/**
 * Shared listener for callers that ignore failures; the exception is discarded.
 */
public final class NoOpFailureListener implements d.d.b.b.n.e {
    public static final NoOpFailureListener instance = new NoOpFailureListener();

    @Override
    public final void d(Exception it) {
    }
}
