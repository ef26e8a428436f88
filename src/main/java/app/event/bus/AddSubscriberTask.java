/*
 * Runnable that appends its subscriber to EventBus.subscribers when run; adding the same
 * subscriber twice lists it twice.
 */
package app.event.bus;

public final class AddSubscriberTask implements Runnable {
   public final Object subscriber;

   @Override
   public final void run() {
      EventBus.subscribers.add(this.subscriber);
   }

   public AddSubscriberTask(Object subscriber) {
      super();
      this.subscriber = subscriber;
   }
}
