/*
 * Moves an ImageView, created with the container's context, by offsets from a stored origin,
 * mirroring the horizontal offset in right-to-left locales. offsetBy keeps the new position in
 * currentX and currentY and writes it into the icon's margins. originX and originY must be set
 * first, and the icon's layout params must be FrameLayout.LayoutParams, or the cast fails.
 */
package app.ui.dragpopup;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

public final class FloatingIcon {
    public int originY;
    public int originX;
    public final FrameLayout container;
    public ImageView icon;
    public int currentX;
    public int currentY;

    public final void offsetBy(int xDelta, int yDelta) {
        int newX;
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            // In right-to-left the x offset is subtracted because it becomes a right margin. With
            // originX 100 and xDelta 30 the rightMargin is 70, moving the icon 30 to the right, as
            // leftMargin 130 does in left-to-right.
            newX = this.originX - xDelta;
        } else {
            newX = this.originX + xDelta;
        }

        this.currentX = newX;
        this.currentY = this.originY + yDelta;
        ViewGroup.LayoutParams layoutParams = this.icon.getLayoutParams();
        // Without layout params only currentX and currentY change, and requestLayout still runs.
        if (layoutParams != null) {
            android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) layoutParams;
            params.topMargin = this.currentY;
            boolean isRtl;
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            } else {
                isRtl = false;
            }

            if (isRtl) {
                params.rightMargin = this.currentX;
            } else {
                params.leftMargin = this.currentX;
            }
        }

        this.icon.requestLayout();
    }

    public FloatingIcon(FrameLayout container) {
        this.container = container;
        this.icon = new ImageView(this.container.getContext());
    }
}
