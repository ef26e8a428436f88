/*
 * Runs once a Boolean result arrives (its value is ignored) and posts a StartupTaskWrapper on the
 * activity window's decor view. The post is immediate or delayed, depending on how long ago
 * callback.startTime was.
 */
package app.luckydraw;

import android.view.View;
import android.view.Window;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import unnamed.StartupTaskWrapper;

public final class DecorPostAction extends Lambda implements Function1 {
  public final StartupCallback callback;
  
  public DecorPostAction(StartupCallback callback) {
    super(1);
    this.callback = callback;
  }
  
  /**
   * The argument is unboxed as a Boolean, so a null or non-Boolean argument throws instead of
   * posting.
   */
  public Object invoke(Object result) {
    ((Boolean)result).booleanValue();
    long elapsed = System.currentTimeMillis() - this.callback.startTime;
    Window window = this.callback.activity.getWindow();
    Intrinsics.checkExpressionValueIsNotNull(window, "window");
    View view = window.getDecorView();
    // Keep at least 2 seconds between the start time and the posted task.
    if (elapsed < 2000L) {
      // Example: a start 500 ms ago gives a 1500 ms delay. This delayed wrapper gets code 0; the
      // immediate one gets code 1.
      view.postDelayed(new StartupTaskWrapper(0, this), 2000L - elapsed);
      return Unit.INSTANCE;
    } 
    view.post(new StartupTaskWrapper(1, this));
    return Unit.INSTANCE;
  }
}
