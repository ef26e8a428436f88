/*
 * When the drop animation ends, detaches the floating icon from its container and recycles its
 * background bitmap, if there is one.
 */
package app.ui.dragpopup

import android.animation.Animator
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.ui.anim.AnimationEndListener

class PopupRemoveListener(
        val popupWindow: FloatingIcon,
        val view: View,
        val callback: () -> Unit
) : AnimationEndListener() {

    override fun onAnimationEnd(animation: Animator?) {
        popupWindow.container.removeView(popupWindow.icon)
        if (popupWindow.icon.background != null) {
            val drawable = (popupWindow.icon.background as BitmapDrawable)
            drawable.bitmap.recycle()
            popupWindow.icon.setImageBitmap(null)
        }
        // The callback runs last, after the icon is detached.
        callback()
    }

}
