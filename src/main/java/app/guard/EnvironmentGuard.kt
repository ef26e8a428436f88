package app.guard

import android.content.pm.ApplicationInfo
import app.lifecycle.AppContext

/**
 * The environment gate that ProfileManager.refreshDnsConfig passes before it fetches the config:
 * the app must not be a debuggable build, nor run with a hooking framework loaded.
 */
object EnvironmentGuard {
    fun isGood(): Boolean =
        AppContext.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE == 0 &&
            runCatching { Class.forName("de.robv.android.xposed.XposedBridge") }.isFailure
}
