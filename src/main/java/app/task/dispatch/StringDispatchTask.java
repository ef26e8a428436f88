/*
 * Runnable that passes its value, cast to String, to dispatchString on its target, cast to
 * TaskDispatcher. Kinds 0 and 1 take the same path; any other kind throws when run, not at
 * construction.
 */
package app.task.dispatch;

public final class StringDispatchTask implements Runnable {
   /**
    * Held as Object and cast only on run, so a target of the wrong type surfaces as
    * ClassCastException at that point.
    */
   public final Object target;
   public final Object value;
   public final int kind;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            ((TaskDispatcher) this.target).dispatchString((String) this.value);
            return;
         case 1:
            ((TaskDispatcher) this.target).dispatchString((String) this.value);
            return;
         default:
            throw null;
      }
   }

   public StringDispatchTask(int kind, Object target, Object value) {
      super();
      this.kind = kind;
      this.target = target;
      this.value = value;
   }
}
