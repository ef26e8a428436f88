package app.activity.callback;

public final class FinishActivityRunnable implements Runnable {
    public final UserCenterListener listener;

    public FinishActivityRunnable(UserCenterListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Finishes the activity held as the listener's this$0.
        this.listener.this$0.finish();
    }
}
