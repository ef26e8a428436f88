/*
 * Lazily built debug message for ByteBufferPool: kind 0 reports a new buffer allocation and kind 1
 * reports reuse of an existing one. Each message includes the pool's item count as read at invoke
 * time, not at construction.
 */
package app.device;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PoolLogMessage extends Lambda implements Function0 {
   /**
    * Typed as Object and cast to ByteBufferPool on invoke, so an object of another type fails with
    * ClassCastException only at that point.
    */
   public final Object pool;
   public final int kind;

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            StringBuilder builder = new StringBuilder();
            builder.append("byte pool create new bytes, size=$");
            builder.append(((ByteBufferPool) this.pool).items.size());
            return builder.toString();
         case 1:
            return "byte pool re-use exists buffer, size=" + ((ByteBufferPool) this.pool).items.size();
         default:
            throw null;
      }
   }

   public PoolLogMessage(int kind, Object pool) {
      super(0);
      this.kind = kind;
      this.pool = pool;
   }
}
