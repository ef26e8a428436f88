package app.device

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import app.lifecycle.AppContext
import java.util.Locale

/**
 * All calls read from AppContext.getContext(), so the app context must be set before any member
 * here is used.
 */
object DeviceInfo {

    fun getAndroidId(): String {
        return Settings.System.getString(AppContext.getContext().contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getSimCountry(): String {
        val tm = AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var code = tm.simCountryIso
        // An absent or empty SIM country falls back to the default locale's country. That value
        // can also be empty, giving "".
        if (code.isNullOrEmpty()) {
            code = Locale.getDefault().country
        }
        return code.uppercase(Locale.getDefault())
    }

    fun getLanguage(): String {
        return Locale.getDefault().language.uppercase(Locale.getDefault())
    }

    /** A short line naming the device, sent with analytics events: model, Android level, SIM country. */
    fun getSummary(): String = "${android.os.Build.MODEL}_${android.os.Build.VERSION.SDK_INT}_${getSimCountry()}"

    /** The device code that the server knows this device by (as in the requests' "device" field). */
    fun scode(): String = Math.abs(getAndroidId().hashCode()).toString()

    fun getSimOperator(): String {
        return (AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator
    }

    /**
     * Checked once per process. Any exception, including the package not being found, counts as
     * false.
     */
    val hasGoogle by lazy {
        try {
            AppContext.getContext().packageManager.getPackageInfo("com.android.vending", 0)
            true
        } catch (e: Exception) {
            false
        }
    }

}
