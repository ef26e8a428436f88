/*
 * Stateless shared Runnable that empties EventBus.subscribers when run.
 */
package app.event.bus;

public final class ClearSubscribersTask implements Runnable {
    public static final ClearSubscribersTask INSTANCE = new ClearSubscribersTask();

    @Override
    public final void run() {
        EventBus.subscribers.clear();
    }
}
