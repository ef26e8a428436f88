/*
 * Reads screen, status bar and navigation bar sizes and package install and version data, and
 * recolors an activity's status bar, all through the application context from AppContext.
 * getNavigationBarHeight compares the usable display height with getScreenRealHeight and
 * getStatusBarHeight to decide whether a bar takes space at all. setStatusBarColor uses
 * ResourceUtils.isLightColor to pick the icon contrast.
 */
package app.device

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.View
import android.view.WindowManager
import app.json.FileLogger
import app.lifecycle.AppContext

object SystemUtils{

    fun getNavigationBarHeight(): Int {
        val resources = AppContext.getContext().resources
        val heightPixels = resources.displayMetrics.heightPixels
        // If the usable height equals the real height, or falls short of it only by the status
        // bar, no navigation bar takes space. For example, a real height of 2340 with 2256 usable
        // and an 84 px status bar returns 0.
        if (heightPixels == getScreenRealHeight()
            || heightPixels + getStatusBarHeight() == getScreenRealHeight()
        ) {
            return 0
        }
        val resourceId =
            AppContext.getContext().resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // A missing system dimen gives id 0, so the height is 0.
        return if (resourceId > 0) {
            AppContext.getContext().resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getAppInstallTime(): Long{
        return AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, 0).firstInstallTime
    }

    fun getScreenRealHeight(): Int {
        val wm = AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val realSize = Point()
        wm.defaultDisplay.getRealSize(realSize)
        return realSize.y
    }

    fun getStatusBarHeight(): Int {
        val resourceId =
            AppContext.getContext().resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            AppContext.getContext().resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun getVersionCode(): Int {
        return try {
            AppContext.getContext().packageManager.getPackageInfo(AppContext.getContext().packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            FileLogger.logExceptionWithTag("KTSys", e)
            (-1)
        }
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        val version = Build.VERSION.SDK_INT
        try {
            // The window must draw the system bar backgrounds for the status bar color to take
            // effect.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.getWindow().setStatusBarColor(color)
            if (Build.VERSION_CODES.M <= version) {
                val nVisibility = activity.window.decorView.systemUiVisibility
                if (!ResourceUtils.isLightColor(color)) {
                    activity.window.decorView.systemUiVisibility =
                        nVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //dark status bar icons
                } else if (nVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR > 0) { //back to light status bar icons
                    activity.window.decorView.systemUiVisibility = nVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

}
