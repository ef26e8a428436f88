/*
 * Delivers one event by reflection to each subscriber in EventBus.subscribers. The subscriber's
 * own class must declare onEvent(KTEventInfo), since getDeclaredMethod does not find inherited
 * handlers. A handler that throws is logged through FileLogger, and delivery continues to the
 * remaining subscribers.
 */
package app.event.bus;

import com.quamevel.api.widget.eventbus.KTEventInfo;

import java.lang.reflect.Method;

import app.json.FileLogger;
import m.v.c.j_2;

public final class DispatchEventTask implements Runnable {
   public final KTEventInfo event;

   @Override
   public final void run() {
      // Iterates the live list, so a handler that adds or removes subscribers during dispatch may
      // trigger ConcurrentModificationException.
      for (Object subscriber : EventBus.subscribers) {
         Method method = null;

         try {
            method = subscriber.getClass().getDeclaredMethod("onEvent", KTEventInfo.class);
         } catch (NoSuchMethodException e) {
            // subscribers without an onEvent handler are skipped
         }

         if (method != null) {
            // setAccessible allows private onEvent handlers to be invoked.
            method.setAccessible(true);

            try {
               method.invoke(subscriber, this.event);
            } catch (Exception e) {
               FileLogger logger = FileLogger.INSTANCE;
               String msg = "Invoke " + subscriber.getClass().getName() + " failed";
               j_2.f(msg, "msg");
               logger.logErrorWithTag("", msg);
               logger.logException(e);
            }
         }
      }
   }

   public DispatchEventTask(KTEventInfo event) {
      super();
      this.event = event;
   }
}
