/*
 * Wraps the application Resources from AppContext for drawables, colors, dimensions, strings and
 * raw streams, choosing the overload that suits the API level. On pre-N devices it also picks a
 * notification text color by inspecting the system's default notification layout. Both fields are
 * built when the object is first touched, so AppContext must already hold a context at that point.
 */
package app.device

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationCompat
import app.json.FileLogger
import app.lifecycle.AppContext
import java.io.InputStream
import java.util.LinkedList
import java.util.Queue

object ResourceUtils {

    val inflater = LayoutInflater.from(AppContext.getContext())

    val resources = AppContext.getContext().resources

    /**
     * Returns null when the drawable does not load. A tint above 0 is used as a color resource id
     * and applied with SRC_ATOP, while 0 leaves the drawable untinted.
     */
    fun getTintedDrawable(resourceId: Int, tint: Int): Drawable? {
        var ret: Drawable? = null
        val temp: Drawable?
        temp = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getDrawable(resourceId, null)
        } else {
            resources.getDrawable(resourceId)
        }

        temp?.let {
            if (tint > 0) {
                temp.setColorFilter(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        resources.getColor(tint, null)
                    } else resources.getColor(tint),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            ret = temp
        }
        return ret
    }

    fun setNotificationTextColor(view: RemoteViews, textViewId: Int, primary: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // An empty default notification is built only to learn which layout the system uses
            // for its content, so the custom view can match that template's text color.
            val standardView = NotificationCompat.Builder(AppContext.getContext()).build()
            val layoutId = standardView.contentView?.layoutId ?: return

            val standardLayout = LayoutInflater.from(AppContext.getContext()).inflate(layoutId, null)
            val standardText = standardLayout.findViewById<TextView>(android.R.id.title)
            var textColor = 0
            standardText?.let {
                textColor = standardText.currentTextColor
            } ?: run {
                // No title view: search the layout breadth-first for a text color
                val children = standardLayout as ViewGroup
                val queue: Queue<ViewGroup> = LinkedList()
                queue.add(children)
                while (!queue.isEmpty()) {
                    val current = queue.remove()
                    for (i in 0 until current.childCount) {
                        val child = current.getChildAt(i)
                        if (child is ViewGroup) {
                            queue.add(child)
                        } else if (child is TextView) {
                            // -1 is opaque white and is skipped. The last qualifying TextView in
                            // breadth-first order wins, and if none qualifies, textColor stays 0.
                            if (child.currentTextColor != -1) {
                                textColor = child.currentTextColor
                            }
                        }
                    }
                }
            }
            val color: String
            // isLightColor is false for light colors, so light template text leads to white or
            // grey and dark text leads to black or grey, with primary choosing the stronger shade.
            // A textColor left at 0 counts as dark.
            if (!isLightColor(textColor)) color = if (primary) "#FFFFFF" else "#999999"
            else color = if (primary) "#000000" else "#666666"
            view.setInt(textViewId, "setTextColor", Color.parseColor(color))
        } else {
            FileLogger.logInfoMessage("setNotificationTextColor is deprecated after N")
        }
    }

    fun getColor(id: Int): Int{
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(id, null) else resources.getColor(id)
    }

    fun getDimension(id: Int): Float{
        return resources.getDimension(id)
    }

    fun openRawStream(id: Int): InputStream{
        return resources.openRawResource(id)
    }

    fun getString(id: Int): String{
        return resources.getString(id)
    }

    fun getFormattedString(id: Int, vararg formatArgs : Any): String{
        return resources.getString(id, *formatArgs)
    }

    /**
     * Weights red, green and blue by 0.299, 0.587 and 0.114 and returns true when the resulting
     * darkness is at least 0.5, which happens for dark colors. White gives 0 and false, black
     * gives 1 and true, and grey 128 gives about 0.498 and false.
     */
    fun isLightColor(color: Int): Boolean{
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return darkness >= 0.5
    }

}
