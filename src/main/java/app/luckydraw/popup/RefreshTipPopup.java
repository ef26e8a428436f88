/*
 * Inflates dialog_refresh_tip into a PopupWindow that fills the parent in both directions, and
 * keeps the creating activity for callers.
 */
package app.luckydraw.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quamevel.vpn.R;

import m.v.c.j_2;

/**
 * Full-screen popup for the refresh tip layout.
 */
public final class RefreshTipPopup extends PopupWindow {

    public final Activity activity;

    public RefreshTipPopup(Activity activity) {
        super(View.inflate(activity, R.layout.dialog_refresh_tip, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        j_2.f(activity, "activity");
        this.activity = activity;
        // A focusable PopupWindow with a non-null background can be dismissed by the back key and
        // by touches outside it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

}
