/*
 * Click handler for LuckyDrawPopup that branches on a mode code. Mode 0 calls the popup's dismiss.
 * Mode 1 swaps the result panel back to the main panel with zoom animations. The owner is stored
 * as Object and cast to LuckyDrawPopup on every click, so any other owner type throws
 * ClassCastException. While the result panel is visible, mode 0 ends up in mode 1, because the
 * popup's dismiss performs a click on the close button.
 */
package app.luckydraw.popup;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quamevel.vpn.R;

import kotlin.jvm.internal.Intrinsics;

public final class LuckyDrawClickListener implements View.OnClickListener {
  public final int mode;
  public final Object owner;

  public LuckyDrawClickListener(int mode, Object owner) {
    this.mode = mode;
    this.owner = owner;
  }
  
  public final void onClick(View paramView) {
    int i = this.mode;
    if (i != 0) {
      // Any mode other than 0 or 1 throws a NullPointerException through throw null.
      if (i != 1)
        throw null; 
      LinearLayout linearLayout = ((LuckyDrawPopup)this.owner).lyMain;
      Intrinsics.checkExpressionValueIsNotNull(linearLayout, "ly_main");
      // The main panel zooms back in as the result panel zooms out.
      linearLayout.setVisibility(View.VISIBLE);
      LinearLayout linearLayout1 = ((LuckyDrawPopup)this.owner).lyResult;
      Intrinsics.checkExpressionValueIsNotNull(linearLayout1, "ly_result");
      // GONE is the state LuckyDrawPopup.dismiss checks: once the result panel is no longer
      // VISIBLE, a later dismiss really closes the popup.
      linearLayout1.setVisibility(View.GONE);
      LinearLayout linearLayout2 = ((LuckyDrawPopup)this.owner).lyMain;
      Activity activity = ((LuckyDrawPopup)this.owner).activity;
      linearLayout2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_in));
      linearLayout2 = ((LuckyDrawPopup)this.owner).lyResult;
      activity = ((LuckyDrawPopup)this.owner).activity;
      linearLayout2.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_out));
      return;
    } 
    ((LuckyDrawPopup)this.owner).dismiss();
  }
}
