package app.guard

import app.config.AnalyticsLogger
import app.device.DeviceInfo
import app.dns.DnsResolver
import app.lifecycle.AppContext
import app.net.request.HttpClient
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

object ServerPinger2 : Runnable {
    override fun run() {
        // Waits 2 s before probing.
        Thread.sleep(2000)
        // Chosen before the try so both events report the same host.
        val host = ProfileManager.selectProvider().getSelected()
        try {
            val url = URL("${AppContext.scheme}://www.${AppContext.domain}/ip")
            val conn: URLConnection = url.openConnection()
            val httpsConn = conn as HttpURLConnection
            if (httpsConn is HttpsURLConnection) HttpClient.configureSsl(httpsConn)
            httpsConn.connectTimeout = 5000
            httpsConn.readTimeout = 5000
            httpsConn.connect()
            // A missing Date header gives null, so date.length throws and server_invalid is
            // logged.
            val date = httpsConn.getHeaderField("Date")
            // Disconnect errors are swallowed so they cannot turn a received header into
            // server_invalid.
            try { httpsConn.disconnect() } catch (e: Exception) {}
            // A header of 10 characters or fewer counts as a failure.
            require(date.length > 10) { "date string wrong format" }
            AnalyticsLogger.instance.logEventWithValue("server_valid",
                DeviceInfo.getSimCountry() + DnsResolver.instance.resolveHost(host))
        } catch (e: Exception) {
            AnalyticsLogger.instance.logEventWithValue("server_invalid",
                DeviceInfo.getSimCountry() + DnsResolver.instance.resolveHost(host))
        }
    }
}
