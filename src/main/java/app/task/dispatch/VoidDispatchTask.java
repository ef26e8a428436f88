/*
 * Runnable that calls dispatchVoid on its target, cast to TaskDispatcher, when run. Kinds 0 and 1
 * behave identically; any other kind throws when run, and a target of another type fails with
 * ClassCastException then.
 */
package app.task.dispatch;

public final class VoidDispatchTask implements Runnable {
   public final Object target;
   public final int kind;

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            ((TaskDispatcher) this.target).dispatchVoid();
            return;
         case 1:
            ((TaskDispatcher) this.target).dispatchVoid();
            return;
         default:
            throw null;
      }
   }

   public VoidDispatchTask(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }
}
