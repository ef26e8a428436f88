/*
 * Runs several checks on stored state and, when one matches, calls enforceCanonicalProcs, which
 * kills this app's processes and finishes the activity. Each check calls enforceCanonicalProcs
 * itself rather than returning early. UserAccountManager.cachedUserInfo is filled lazily here from
 * the JSON in Settings2 before the VIP-window test reads it.
 */
package app.guard

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import app.config.ConfigManager
import app.device.CryptoUtils
import app.json.FileLogger
import app.json.JsonConverter
import app.billing.PurchaseManager
import app.lifecycle.AppContext as AppContext2
import ads.manager.AdManager
import com.quamevel.vpn.KTApplication
import model.UserInfo
import settings.Settings2

object ProcessGuard {
    @JvmStatic
    fun enforceRestrictions(activity: Activity) {
        val configValid = PackageScanner.hasExpectedNativeLibs()

        if (configValid &&
            ConfigManager.fetchValue("kt_dns", true).isNotEmpty() &&
            AdManager.maps.containsKey("resume_interstitial")
        ) {
            // Parses only when nothing is cached; an empty string or a parse failure leaves it
            // null, so the next call tries again.
            if (UserAccountManager.cachedUserInfo == null) {
                val json = Settings2.INSTANCE.userInfo
                UserAccountManager.cachedUserInfo = if (json.isNotEmpty())
                    try { JsonConverter.fromJson(json, UserInfo::class.java) } catch (e: Exception) {
                        FileLogger.logException(e); null
                    }
                else null
            }

            // No stored user info, yet the VIP period (or its grace days) is still running
            if (UserAccountManager.cachedUserInfo == null &&
                (System.currentTimeMillis() < (UserAccountManager.INSTANCE.userInfo?.vip_expire_time?.time ?: 0L) ||
                        System.currentTimeMillis() < (UserAccountManager.INSTANCE.userInfo?.vip_expire_time?.time ?: 0L) +
                        PurchaseManager.instance.getRemainingDays() * 86400000L)
            ) {
                enforceCanonicalProcs(activity)
            }
        } else {
            enforceCanonicalProcs(activity)
        }

        if (Settings2.INSTANCE.firstLaunch) {
            // The window ends at the expiry time plus the remaining days in milliseconds, so
            // expiry T with 3 days left gives T + 259,200,000 ms. Without user info the expiry is
            // 0L, which puts the window at the start of the epoch, so the test fails.
            if (System.currentTimeMillis() < (UserAccountManager.INSTANCE.userInfo?.vip_expire_time?.time ?: 0L) ||
                System.currentTimeMillis() < (UserAccountManager.INSTANCE.userInfo?.vip_expire_time?.time ?: 0L) +
                PurchaseManager.instance.getRemainingDays() * 86400000L
            ) {
                enforceCanonicalProcs(activity)
            }

            // Any stored Play token, cache entry or last-check time is enough to match.
            if (PurchaseManager.instance.gpLastToken.isNotEmpty() ||
                PurchaseManager.instance.gpCache.isNotEmpty() ||
                PurchaseManager.instance.gpLastCheckTime != 0L
            ) {
                enforceCanonicalProcs(activity)
            }
        }

        val deviceCheck = CryptoUtils.md5Hex(null).isNotEmpty() || CryptoUtils.sha1Hex(null).isNotEmpty()

        if (deviceCheck) {
            enforceCanonicalProcs(activity)
        }
    }

    // Kills every process of this app, then finishes the activity
    fun enforceCanonicalProcs(activity: Activity) {
        // The cast sits outside the try, so a context that is not a KTApplication throws to the
        // caller.
        val ktApp = AppContext2.getContext() as KTApplication
        try {
            // Any exception here, including iterating a null process list, is swallowed so that
            // the finish below is still posted.
            val am = ktApp.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (proc in am.runningAppProcesses) {
                // Other processes are killed first because killing the own pid ends this one.
                if (proc.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(proc.pid)
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
            // best effort
        }

        activity.window.decorView.post { activity.finish() }
    }
}
