/*
 * Reports network state through system services reached via AppContext: the Wi-Fi IPv4 address as
 * dotted text, and a numeric code for the kind of connection that is active.
 */
package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.lifecycle.AppContext

object NetworkState {
    @SuppressLint("WifiManagerLeak")
    fun getIpAddress(): String {
        val wm = AppContext.getContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wm.connectionInfo
        val ip = wifiInfo.ipAddress
        // The int holds the first octet in its lowest byte, so bytes are read from low to high;
        // 0x0100A8C0 gives 192.168.0.1.
        return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
    }

    /**
     * These give mobile 2 and other 3. OTHER_TYPE is computed once, so later reassigning
     * MOBILE_TYPE does not move it.
     */
    var MOBILE_TYPE = 1 + 1
    var OTHER_TYPE = MOBILE_TYPE + 1

    // 1:wifi 2:mobile 3:other
    // 0:no net
    fun getNetworkType(): Int {
        val cm = AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo ?: return 0
        if (activeNetwork.isConnected) {
            val typeName = activeNetwork.typeName
            return if (typeName.equals("WIFI", ignoreCase = true)) {
                1
            } else {
                if (typeName.equals("MOBILE", ignoreCase = true)) {
                    MOBILE_TYPE
                } else OTHER_TYPE
            }
        }
        return 0
    }
}
