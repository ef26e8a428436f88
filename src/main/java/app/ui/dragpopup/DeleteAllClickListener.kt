/*
 * Handles clicks on a delete-all control that unfolds to show its label. A click while it is
 * folded or part-way open animates the width out to icon size plus label width and fires the
 * unfold listener. A click at exactly that width fires the delete listener. The sizes are stored
 * on the KTViewDeleteAll, so they last between clicks.
 */
package app.ui.dragpopup

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.quamevel.kutogroup.view.KTViewDeleteAll
import com.quamevel.vpn.R

class DeleteAllClickListener(
        val deleteAllView: KTViewDeleteAll
) : View.OnClickListener {

    /**
     * labelWidth holds the measured label width; 0 means not yet set up, so the first click sets
     * up and later clicks skip this.
     */
    override fun onClick(v: View?) {
        // deleteAll 宽度初始化第一次正常点击
        if (deleteAllView.labelWidth == 0) {
            deleteAllView.findViewById<TextView>(R.id.tv_delete_all).visibility = View.VISIBLE
            deleteAllView.findViewById<TextView>(R.id.tv_delete_all).measure(
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED))
            // The folded width becomes targetWidth, and the icon frame is made a square with that
            // side.
            deleteAllView.targetWidth = deleteAllView.width
            deleteAllView.findViewById<FrameLayout>(R.id.fl_delete_all_icon).layoutParams.run {
                height = deleteAllView.targetWidth
                width = deleteAllView.targetWidth
            }
            deleteAllView.findViewById<FrameLayout>(R.id.fl_delete_all_icon).requestLayout()
            deleteAllView.labelWidth = deleteAllView.findViewById<TextView>(
                    R.id.tv_delete_all).measuredWidth
        }
        // Fully open means a width of exactly targetWidth + labelWidth, for example 48 + 120 =
        // 168. A click during the animation falls to the else branch and restarts the animation
        // from the current width.
        if (deleteAllView.width == deleteAllView.targetWidth + deleteAllView.labelWidth) {
            deleteAllView.onDeleteListener?.invoke()
        } else {
            // Only one width animator may run, or two would fight over the width.
            if (deleteAllView.widthAnimator?.isRunning == true) {
                deleteAllView.widthAnimator!!.cancel()
                deleteAllView.widthAnimator = null
            } // 取消动画
            deleteAllView.onUnFoldListener?.invoke()
            val animator = ValueAnimator.ofInt(deleteAllView.width,
                    deleteAllView.targetWidth + deleteAllView.labelWidth)
            animator.duration = 200L
            // Each frame writes the width back through layoutParams, and reassigning them triggers
            // a new layout.
            animator.addUpdateListener {
                val currentValue = it.animatedValue as Int
                deleteAllView.layoutParams = deleteAllView.layoutParams.apply {
                    width = currentValue
                }
            }
            animator.start()
            deleteAllView.widthAnimator = animator
        }
    }


}
