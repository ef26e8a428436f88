/*
 * Holds the app's ad settings as one object: a context and debug flag stored by initialize,
 * timeout fields, and two values parsed lazily from a single ad config entry. initialize must run
 * before appContext is read. It sets up the ad SDKs only when the current process name equals the
 * package name. maps and appId parse the config on first read and keep that result for the rest of
 * the process. A parse failure is logged and leaves an empty or partly filled map, or an empty
 * string.
 */
package ads.manager

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.os.RemoteException
import android.text.format.DateUtils
import app.config.ConfigManager
import app.json.FileLogger
import app.json.JsonConverter
import app.lifecycle.AppContext
import com.facebook.ads.AudienceNetworkAds
import com.quamevel.ktad.KTAdConfig
import d.d.b.b.i.a.cr
import d.d.b.b.i.a.cv
import d.d.b.b.i.a.d50
import d.d.b.b.i.a.h50
import d.d.b.b.i.a.pt
import d.d.b.b.i.a.qt
import d.d.b.b.i.a.uu
import org.json.JSONObject
import java.util.HashMap

@SuppressLint("StaticFieldLeak")
object AdManager
{
    @JvmField var enabled: Boolean = true
    // Default lazy is synchronized, so the config is parsed once, on the first read of maps, not
    // when the object loads.
    private val mapsLazy = lazy(ConfigMapLoader)
    private val appIdLazy = lazy(AppIdLoader)

    /**
     * Ad configs by key, read from the ad config. The app id entry is skipped.
     */
    val maps: HashMap<String, Array<KTAdConfig>> by mapsLazy

    /**
     * Ad app id read from the ad config, or an empty string.
     */
    val appId: String by appIdLazy

    /**
     * Application context, set by [initialize].
     * Reading it before [initialize] has run throws.
     */
    internal lateinit var appContext: Context

    // 10 × 1,000 = 10,000 ms.
    @JvmField var requestTimeoutMs: Long = 10L * DateUtils.SECOND_IN_MILLIS

    // 5 × 60,000 = 300,000 ms.
    @JvmField var cacheTimeoutMs: Long = 5L * DateUtils.MINUTE_IN_MILLIS


    /**
     * Initialize the AdManager.
     *
     * Stores the application context and the debug flag. The ad SDKs are only
     * initialized in the main process of the app.
     *
     * @param context The context
     */
    fun initialize(context: Context, isDebug: Boolean)
    {
        // The application context is kept instead of the caller's context, so this static object
        // holds no Activity.
        appContext = context.applicationContext
        debugMode = isDebug
        val activityManager = AppContext.getContext().getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        // Stays null when no running process entry has this pid; the check below then fails and no
        // SDK is set up.
        var procName: String? = null
        for (info in activityManager.runningAppProcesses)
        {
            if (info.pid == Process.myPid())
            {
                procName = info.processName
                break
            }
        }
        // Extra processes of the app use names like "package:suffix", so they fail this test and
        // skip all SDK set-up.
        if (procName == context.packageName)
        {
            // Mobile Ads SDK initialization
            val settingManager = qt.a()
            // d_4 is set before the try, so later calls skip this block, whether they run at the
            // same time or after a failure.
            synchronized(settingManager.b) {
                if (!settingManager.d_4 && !settingManager.e)
                {
                    settingManager.d_4 = true
                    try
                    {
                        if (d50.b == null)
                        {
                            d50.b = d50()
                        }
                        // d50.b is created on first use and reused by later calls.
                        d50.b.a(context, null)
                        settingManager.c(context)
                        settingManager.c.w4(h50())
                        settingManager.c.b()
                        settingManager.c.K2(null, d.d.b.b.f.b<Any?>(null))
                        cv.a(context)
                        val flag: uu<Boolean> = cv.i3
                        // The message and the pt assignment run only when this flag check is false
                        // and settingManager.b() does not end in "0".
                        if (!cr.d.c.a(flag) && !settingManager.b().endsWith("0"))
                        {
                            d.d.b.b.c.a.I2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                            settingManager.g = pt(settingManager)
                        }
                    } catch (e: RemoteException)
                    {
                        // d_4 stays true after this failure, so nothing here retries it in this
                        // process.
                        d.d.b.b.c.a.P2("MobileAdsSettingManager initialization failed", e)
                    }
                }
            }
            // Runs outside the lock and on every main-process call; any exception is logged rather
            // than thrown.
            try
            {
                if (isAudienceNetworkAvailable())
                {
                    AudienceNetworkAds.initialize(context)
                }
            } catch (e: Exception)
            {
                FileLogger.logException(e)
            }
        }
    }


    /**
     * Reads the ad app id from the ad config.
     */
    private object AppIdLoader : () -> String
    {
        // For {"kt_ad_app":"x"} this returns "x". A missing key gives an empty string, and so does
        // a fetch or parse error, which is also logged.
        override fun invoke(): String = try
        {
            val jsonObject = JSONObject(ConfigManager.fetchValue(AD_CONFIG_KEY, false))
            if (jsonObject.has(AD_APP_KEY)) jsonObject.getString(AD_APP_KEY)
            else String()
        } catch (e: Exception)
        {
            FileLogger.logException(e)
            String()
        }
    }
    private object ConfigMapLoader : () -> HashMap<String, Array<KTAdConfig>>
    {
        override fun invoke(): HashMap<String, Array<KTAdConfig>>
        {
            val map = HashMap<String, Array<KTAdConfig>>()
            try
            {
                val jsonObject = JSONObject(ConfigManager.fetchValue(AD_CONFIG_KEY, false))
                val keys = jsonObject.keys()
                while (keys.hasNext())
                {
                    val key = keys.next()
                    // For {"kt_ad_app":"x","banner":"[...]"} only "banner" is added. Each value is
                    // a JSON string decoded as a KTAdConfig array.
                    if (key == AD_APP_KEY) continue
                    // A null result makes !! throw, which ends the loop in the catch below.
                    map[key] = JsonConverter.fromJson(
                        jsonObject.getString(key),
                        Array<KTAdConfig>::class.java
                    )!!
                }
            } catch (e: Exception)
            {
                // The first failure stops parsing. Entries added before it stay, and the lazy
                // keeps that partial map.
                FileLogger.logException(e)
            }
            return map
        }
    }
    private const val AD_CONFIG_KEY = "kt_ad_config"
    private const val AD_APP_KEY = "kt_ad_app"
    @JvmField var debugMode: Boolean = false

    // Loads the class by name: any exception gives false. A null class loader skips the load and
    // still gives true.
    fun isAudienceNetworkAvailable(): Boolean = try
    {
        javaClass.classLoader?.loadClass("com.facebook.ads.AudienceNetworkAds")
        true
    } catch (e: Exception)
    {
        false
    }
}
