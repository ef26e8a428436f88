/*
 * Runnable that, when run, removes the first element of EventBus.subscribers equal to its
 * subscriber.
 */
package app.event.bus;

public final class RemoveSubscriberTask implements Runnable {
   public final Object subscriber;

   @Override
   public final void run() {
      EventBus.subscribers.remove(this.subscriber);
   }

   public RemoveSubscriberTask(Object subscriber) {
      super();
      this.subscriber = subscriber;
   }
}
