/*
 * Moves the floating drag icon onto an anchor view while an animation runs from 0 to 1. Each frame
 * interpolates between the icon's currentX/currentY and the anchor's screen position, then passes
 * the result to offsetBy as an offset from originX/originY.
 */
package app.ui.dragpopup

import android.animation.ValueAnimator
import android.text.TextUtils
import android.util.LayoutDirection
import android.view.View
import app.lifecycle.AppContext
import app.util.getScreenX
import app.util.getScreenY
import java.util.Locale

class PopupMoveListener(
        val popupWindow: FloatingIcon,
        val anchorView: View,
        val endAction: () -> Unit
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        val fraction = animation?.animatedValue as Float // 0->1.0
        val isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LayoutDirection.RTL
        // In RTL, X counts from the right edge, so the delta is origin minus the interpolated
        // value. LTR example: current 300, anchor 100, origin 300 and fraction 0.5 give an offset
        // of -100.
        popupWindow.offsetBy(
                (if (!isRtl) (((anchorView.getScreenX()) - popupWindow.currentX) * fraction) + popupWindow.currentX - popupWindow.originX
                else popupWindow.originX - popupWindow.currentX - ((AppContext.gContext.resources.displayMetrics.widthPixels - (
                        anchorView.getScreenX()) - anchorView.width - popupWindow.currentX) * fraction)).toInt(),
                ((((anchorView.getScreenY()) - popupWindow.currentY) * fraction) + popupWindow.currentY - popupWindow.originY).toInt())
    }

}
