/*
 * Wraps a UserCenterListener so that running it closes that listener's activity; it holds no other
 * state.
 */
package app.activity.callback;

public final class FinishActivityRunnable implements Runnable {
    public final UserCenterListener listener;

    public FinishActivityRunnable(UserCenterListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Finishes the listener's activity.
        this.listener.activity.finish();
    }
}
