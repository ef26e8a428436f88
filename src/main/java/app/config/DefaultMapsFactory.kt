/*
 * Builds the initial DEFAULT_MAPS contents; ConfigManager uses it as a lazy initializer, so it
 * runs once, on first access of that map.
 */
package app.config

import android.content.pm.PackageManager
import app.json.FileLogger
import app.lifecycle.AppContext

object DefaultMapsFactory : () -> HashMap<String, Any> {
    /**
     * Built on first access, so AppContext.gContext must already be set.
     */
    override fun invoke(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            // Holds the installed versionCode, or -1 after logging when the package lookup fails.
            this["_current_version_code"] = try {
                val packageInfo = AppContext.gContext.packageManager.getPackageInfo(AppContext.gContext.packageName, 0)

                packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                FileLogger.logExceptionWithTag("KTSys", e)
                -1
            }
            this["_current_version_description"] = ""
            this["_five_star_count_limit"] = 2
            this["_five_star_show_dialog"] = true
            this["_push_content"] = ""
        }
    }
}
