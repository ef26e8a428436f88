package app.config

import android.app.ActivityManager
import android.content.Context
import app.device.DeviceInfo
import app.json.FileLogger
import app.lifecycle.AppContext as KTApi
import java.util.Locale

object DeviceInfoReporter : Runnable {

    override
    fun run() {
        AnalyticsLogger.analytics.run {
            // Language code is upper-cased, so "en" becomes "EN".
            setUserProperty("lang", Locale.getDefault().language.uppercase(Locale.getDefault()))
            setUserProperty("country", DeviceInfo.getSimCountry())
            setUserProperty("model", android.os.Build.MODEL)
            setUserProperty("manufacturer", android.os.Build.MANUFACTURER.uppercase(Locale.getDefault()))
            setUserProperty("version", try {
                KTApi.gContext.packageManager.getPackageInfo(KTApi.gContext.packageName, 0).versionName
            } catch (e: Exception) {
                FileLogger.logExceptionWithTag("KTSys", e)
                null
            })
            // Operator is "<sim country>_<mnc>".
            setUserProperty("op", DeviceInfo.getSimCountry() + "_" + KTApi.gContext.resources.configuration.mnc)
            setUserProperty("memSize", ( KTApi.gContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager )
                    .run { with(ActivityManager.MemoryInfo()) { getMemoryInfo(this); totalMem } }
                    .let {
                        // Thresholds are 1 to 4 GiB in bytes and the label is the upper bound, so
                        // 3.5 GiB of total memory reports "4G".
                        when {
                            it < 1073741824 -> "1G"
                            it < 2147483648 -> "2G"
                            it < 3221225472 -> "3G"
                            it < 4294967296 -> "4G"
                            else -> "LARGE"
                        }
                    })
        }
    }
}
