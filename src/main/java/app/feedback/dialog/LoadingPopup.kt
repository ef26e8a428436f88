/*
 * A full-screen popup that shows a loading layout over an activity and, when a callback is given,
 * runs that callback's evaluate step on the shared executor once the popup is visible. Callers
 * show it through adjustPadding, which pads the content for a navigation bar and posts
 * DialogShowTask to the activity's decor view. DialogShowTask shows the window and then queues
 * CallbackTask. CallbackTask passes evaluate's outcome back to the main handler, which closes the
 * popup and calls onShown. Plain dismiss() does nothing until dismissable is set, but the callback
 * path and an immediate dismissSafely go straight to the base dismiss.
 */
package app.feedback.dialog

import android.app.Activity
import android.content.Context
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.device.ResourceUtils
import app.device.SystemUtils
import app.lifecycle.AppContext as KTApi
import com.quamevel.vpn.R

class LoadingPopup(
    @JvmField val context: Context,
    @JvmField val listener: LoadingCallback? = null
) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.dialog_loading, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT) {

    /**
     * Gate for the overridden dismiss(): while it is false, every call to dismiss() returns early
     * and the popup stays up.
     */
    @JvmField
    var dismissable = false

    init {

        // Clipping needs to be disabled to allow for content inset adjustments
        isClippingEnabled = false
        // Focus lets the popup receive key events such as back instead of the activity beneath it.
        isFocusable = true

        // Background for the area outside the dialog
        setBackgroundDrawable(ResourceUtils.getTintedDrawable(R.color.color_dialog_outside_bg, -1))
    }

    /**
     * Adjusts padding for bottom navigation bar, then shows the popup.
     */
    fun adjustPadding() {

        // Adjust content padding
        if (!isClippingEnabled) {
            // Resize mode makes the window shrink for the soft keyboard rather than being covered
            // by it.
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            contentView.apply {
                val padLeft = contentView.paddingLeft
                val padTop = contentView.paddingTop
                val padRight = contentView.paddingRight
                val padBottom = contentView.paddingBottom
                // Extra padding is used only when the reported height differs from the real screen
                // height both with and without the status bar. For example, with a real height of
                // 2400, a status bar of 63 and a reported height of 2232, the sum 2295 still falls
                // short, so the navigation bar height is added. A reported height of 2337 gives
                // exactly 2400 with the status bar, so no padding is added.
                val contentPadding = if (KTApi.gContext.resources.displayMetrics.heightPixels != SystemUtils.getScreenRealHeight() &&
                    KTApi.gContext.resources.displayMetrics.heightPixels + SystemUtils.getStatusBarHeight() != SystemUtils.getScreenRealHeight()) {
                    // A missing platform dimension gives an id of 0, which falls back to no
                    // padding.
                    val resourceId = KTApi.gContext.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                    if (resourceId > 0) {
                        KTApi.gContext.resources.getDimensionPixelSize(resourceId)
                    } else {
                        0
                    }
                } else {
                    0
                }
                setPadding(padLeft, padTop, padRight, padBottom + contentPadding)
            }
        }

        // Show the popup on the activity's decor view
        (context as Activity).window.decorView.post(DialogShowTask())
    }

    /**
     * With immediate true the dismissable gate is bypassed. With false the call goes through
     * dismiss() and stays subject to that gate.
     */
    fun dismissSafely(immediate: Boolean) {

        // Ignore dismissal on finishing activities
        if ((context is Activity && context.isFinishing)) {
            return
        }
        if (!immediate) {
            dismiss()
        } else {
            super.dismiss()
        }
    }

    override fun dismiss() {
        if (!dismissable) {
            return
        }

        // Ignore dismissal on finishing activities
        if (!isShowing) {
            if ((context is Activity && context.isFinishing)) {
                return
            }
        }
        super.dismiss()
    }

    private inner class CallbackTask(private val callback: LoadingCallback) : Runnable {
        override fun run() {
            // This lowers the priority of the executor thread that runs evaluate.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            val result = callback.evaluate(this@LoadingPopup)
            // Only a result of true or Unit closes the popup. False, null or any other value
            // leaves it open for the caller to close.
            if (result == true || result == Unit) {
                val loadingPopup = this@LoadingPopup
                KTApi.mainHandler.post(Runnable {

                    // Close the popup and notify the callback
                    if (loadingPopup.isShowing) {
                        // This calls the base dismiss so that the close works even while
                        // dismissable is false.
                        super@LoadingPopup.dismiss()
                        callback.onShown(loadingPopup)
                    }
                })
            }
        }
    }

    private inner class DialogShowTask : Runnable {
        override fun run() {
            val activity = context as Activity

            // No view displayed in finished or destroyed activities
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }

            // Make dialog visible
            showAtLocation(contentView.context.let {
                (it as Activity).window.decorView
            }.rootView, Gravity.NO_GRAVITY, 0, 0)

            // Run the callback in the background
            if (listener != null) {
                // The callback is queued only after showAtLocation, so evaluate always starts with
                // the popup already visible.
                KTApi.executor.execute(CallbackTask(listener))
            }
        }
    }

    interface LoadingCallback {
        fun onShown(loadingPopup: LoadingPopup?)
        fun evaluate(loadingPopup: LoadingPopup?): Any?
    }
}
