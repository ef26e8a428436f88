/*
 * Builds a map of installed packages that request INTERNET, plus "android" and minus this app, and
 * marks the ones named in Settings2.INSTANCE.proxyApps as allowed. getCachedPackages scans
 * PackageManager once under a lock and caches the map. getInternetAppList drops that cache,
 * rescans, fills allowedPackages and returns AppInfo entries sorted allowed-first. isAllowed only
 * reflects the most recent getInternetAppList call.
 */
package app.guard

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import app.info.AppInfo
import app.lifecycle.AppContext as AppContext2
import java.io.File
import settings.Settings2
import com.github.shadowsocks.Core

object PackageScanner {
    private val allowedPackages = HashMap<String, Boolean>()
    private var installedPackages: Map<String, PackageInfo>? = null

    fun getInternetAppList(): List<AppInfo> {
        allowedPackages.clear()
        installedPackages = null
        // Clearing installedPackages first makes this call rescan PackageManager instead of
        // reusing an earlier list.
        getCachedPackages()

        for (pkg in Settings2.INSTANCE.proxyApps.lineSequence()) {
            // Names missing from the filtered map, such as uninstalled apps or apps without
            // INTERNET, are skipped.
            getCachedPackages()[pkg]?.applicationInfo?.packageName?.let {
                allowedPackages[it] = true
            }
        }

        val pm = AppContext2.getContext().packageManager
        val packages = getCachedPackages()
        val appInfos = packages.map { (pkgId, info) ->
            AppInfo(pm, info.applicationInfo, pkgId)
        }

        // Allowed apps first, then by label
        return appInfos.sortedWith(compareBy(UnregisteredFilter, InfoStringMapper))
    }

    fun isAllowed(appInfo: AppInfo): Boolean =
        allowedPackages[appInfo.packageName] ?: false

    fun getCachedPackages(): Map<String, PackageInfo> {
        synchronized(this) {
            // Returns the cached map until getInternetAppList resets it; the lock makes concurrent
            // first callers share one scan.
            if (installedPackages != null) return installedPackages!!

            val pm = AppContext2.getContext().packageManager
            // GET_PERMISSIONS fills requestedPermissions, which the INTERNET test below reads.
            val installed = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)

            // Keeps "android" and every other app that requests INTERNET, except this app
            val filtered = installed.filter { pkg ->
                when (pkg.packageName) {
                    Core.getApp().packageName -> false
                    "android" -> true
                    else -> pkg.requestedPermissions?.contains("android.permission.INTERNET") == true
                }
            }

            installedPackages = filtered.associateBy { it.packageName }
            return installedPackages!!
        }
    }

    /**
     * Used as the first sort key: compareBy orders false before true, so allowed apps (false here)
     * come first. For example, allowed "Zed" sorts before unallowed "Alpha".
     */
    object UnregisteredFilter : (AppInfo) -> Boolean {
        override fun invoke(appInfo: AppInfo): Boolean =
            !isAllowed(appInfo)
    }

    object InfoStringMapper : (AppInfo) -> String {
        override fun invoke(appInfo: AppInfo): String =
            appInfo.appLabel.toString()
    }

    // True when the native library directory holds exactly 11 files
    fun hasExpectedNativeLibs(): Boolean {
        return try {
            val ctx = AppContext2.getContext() as Application
            val dir = File(ctx.applicationInfo.nativeLibraryDir)
            // listFiles gives null for a missing or unreadable directory, and null never equals
            // 11; a thrown exception such as a failed cast also yields false.
            val files = dir.listFiles()
            files?.size == 11
        } catch (e: Exception) {
            false
        }
    }
}
