/*
 * Runs the time comparison that the Date header callback posts, and passes the result to the
 * callback the TimeSyncTask was built with.
 */
package net.selrelix;

import kotlin.jvm.functions.Function1;

// Tells the callback whether the server time is within ten minutes of the device clock.
public final class DateCheckTask implements Runnable {
   public final TimeSyncTask.DateHeaderCallback dateHeaderCallback;
   public final long serverTime;

   public DateCheckTask(TimeSyncTask.DateHeaderCallback dateHeaderCallback, long serverTime) {
      this.dateHeaderCallback = dateHeaderCallback;
      this.serverTime = serverTime;
   }

   @Override
   public final void run() {
      TimeSyncTask.DateHeaderCallback headerCallback = this.dateHeaderCallback;
      long time = this.serverTime;
      Function1 callback = headerCallback.timeSyncTask.callback;
      boolean inSync;
      // The 600000 ms bound is strict, so clocks exactly that far apart report false; a server
      // time of 0 is far from the clock and also reports false.
      if (Math.abs(System.currentTimeMillis() - time) < 600000) {
         inSync = true;
      } else {
         inSync = false;
      }

      callback.invoke(inSync);
   }
}
