/*
 * Keeps a synchronized pool of same-size byte arrays so buffers can be reused instead of allocated
 * each time. acquire hands out the first unused item or appends a new one. release finds the item
 * by array identity, zero-fills it and stamps its release time. Both then evict items that have
 * been idle longer than the timeout. Callers must hand back the exact array they received, because
 * an array the pool does not hold is silently ignored.
 */
package app.device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import m.v.c.j_2;

public final class ByteBufferPool {
   /**
    * Every buffer created and not yet evicted, in creation order; the used flag marks items that
    * are currently handed out.
    */
   public final ArrayList<ByteItem> items;
   public final int bufferSize;
   /**
    * A released item is evicted once more than this many milliseconds have passed since its
    * release.
    */
   public final long idleTimeoutMs;
   public final boolean debug;

   /**
    * Scans in insertion order for the first unused item, and if there is none, allocates a fresh
    * bufferSize array already marked used. Eviction runs in finally, after the result is chosen,
    * and cannot drop the returned item because that item is marked used.
    */
   public final synchronized byte[] acquire() {
      try {
         Iterator<ByteItem> iterator = this.items.iterator();
         ByteItem item;
         do {
            if (!iterator.hasNext()) {
               // Release time 0 keeps the new item out of eviction until it has actually been
               // released.
               ByteItem created = new ByteItem(true, new byte[this.bufferSize], 0L);
               if (this.debug) {
                  j_2.f(new PoolLogMessage(0, this), "m");
               }

               this.items.add(created);
               return created.bytes;
            }

            item = iterator.next();
         } while (item.used);

         item.used = true;
         // -1 marks an item in use; evictIdle only considers items with a positive release time.
         item.lastReleaseTime = -1L;
         if (this.debug) {
            j_2.f(new PoolLogMessage(1, this), "m");
         }

         return item.bytes;
      } finally {
         this.evictIdle();
      }
   }

   /**
    * Matches by reference, not by content, so a copy of a pooled array is not recognised and the
    * call returns without changing anything.
    */
   public final synchronized void release(byte[] bytes) {
      j_2.f(bytes, "bytes");
      Iterator<ByteItem> iterator = this.items.iterator();
      ByteItem item;
      byte[] itemBytes;
      do {
         if (!iterator.hasNext()) {
            return;
         }

         item = iterator.next();
         itemBytes = item.bytes;
      } while (itemBytes != bytes);

      item.used = false;
      // Zero-filling means the next acquire does not hand out the previous caller's contents.
      Arrays.fill(itemBytes, (byte) 0);
      // This timestamp starts the idle clock that evictIdle compares against idleTimeoutMs.
      item.lastReleaseTime = System.currentTimeMillis();
      this.evictIdle();
      if (this.debug) {
         final class ReleaseLog extends Lambda implements Function0 {
            @Override
            public Object invoke() {
               return "byte pool release item, size=" + ByteBufferPool.this.items.size();
            }

            public ReleaseLog() {
               super(0);
            }
         }
         j_2.f(new ReleaseLog(), "m");
      }
   }

   /**
    * Not synchronized itself; acquire and release call it while holding the pool lock. Example:
    * with a 60000 ms timeout, an item released at t=0 is removed by the first acquire or release
    * after t=60000.
    */
   public final void evictIdle() {
      Iterator<ByteItem> iterator = this.items.iterator();
      j_2.b(iterator, "arrayList.iterator()");

      while (iterator.hasNext()) {
         Object next = iterator.next();
         j_2.b(next, "iterator.next()");
         ByteItem item = (ByteItem) next;
         // The positive-time test skips items that are in use (-1) and new items that have never
         // been released (0).
         if (!item.used && item.lastReleaseTime > 0L && System.currentTimeMillis() - item.lastReleaseTime > this.idleTimeoutMs) {
            iterator.remove();
            if (this.debug) {
               j_2.f(IdleItemLog.INSTANCE, "m");
            }
         }
      }

   }

   /**
    * In defaults, bit 2 replaces idleTimeoutMs with 60000 and bit 4 forces debug off; bufferSize
    * has no default. Example: new ByteBufferPool(4096, 0, true, 6) gives a 60000 ms timeout with
    * debug off.
    */
   public ByteBufferPool(int bufferSize, long idleTimeoutMs, boolean debug, int defaults) {
      // bits of defaults mark parameters that take their default value
      long timeout = (defaults & 2) != 0 ? 60000L : idleTimeoutMs;
      boolean debugEnabled = (defaults & 4) != 0 ? false : debug;
      this.bufferSize = bufferSize;
      this.idleTimeoutMs = timeout;
      this.debug = debugEnabled;
      this.items = new ArrayList<>();
   }

   /**
    * One pooled buffer with its in-use flag and last release time; the pool changes these fields
    * while holding its lock.
    */
   public static final class ByteItem {
      public boolean used;
      public byte[] bytes;
      public long lastReleaseTime;

      public ByteItem(boolean used, byte[] bytes, long lastReleaseTime) {
         j_2.f(bytes, "bytes");
         this.used = used;
         this.bytes = bytes;
         this.lastReleaseTime = lastReleaseTime;
      }

      @Override
      public boolean equals(Object o) {
         if (this != o) {
            if (o instanceof ByteItem) {
               ByteItem other = (ByteItem) o;
               if (used == other.used && j_2.a(bytes, other.bytes) && lastReleaseTime == other.lastReleaseTime) {
                  return true;
               }
            }
            return false;
         }
         return true;
      }

      @Override
      public int hashCode() {
         int usedHash = this.used ? 1 : 0;
         int result = (usedHash != 0 ? 1 : usedHash) * 31;
         byte[] itemBytes = bytes;
         int combined = (result + (itemBytes != null ? Arrays.hashCode(itemBytes) : 0)) * 31;
         long time = lastReleaseTime;
         return combined + (int) (time ^ time >>> 32);
      }

      @Override
      public String toString() {
         // Prints the whole array, so for a large buffer the string is very long.
         return "ByteItem(used=" + used + ", bytes=" + Arrays.toString(bytes)
                 + ", lastReleaseTime=" + lastReleaseTime + ")";
      }
   }
}
