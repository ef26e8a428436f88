/*
 * Probes the app's own domain for a Date header and records the outcome in analytics as
 * server_valid or server_invalid. Each event is tagged with the SIM country followed by the
 * resolved host of the selected server.
 */
package app.guard

import app.config.AnalyticsLogger
import app.device.DeviceInfo
import app.dns.DnsResolver
import app.lifecycle.AppContext
import app.net.request.HttpClient
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object ServerReachabilityCheck : Runnable {
    override fun run() {
        // Sleeps and connects on the calling thread, so run it off the main thread.
        Thread.sleep(2000)
        val server = ProfileManager.selectProvider().getSelected()
        try {
            val url = URL("${AppContext.scheme}://www.${AppContext.domain}/ip")
            val connection = url.openConnection() as HttpURLConnection
            if (connection is HttpsURLConnection) HttpClient.configureSsl(connection)
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            val date = connection.getHeaderField("Date")
            try { connection.disconnect() } catch (e: Exception) {}
            // A missing Date header leaves date null and throws, which lands in the catch as
            // server_invalid, as does a timeout after 5 s.
            require(date.length > 10) { "date string wrong format" }
            AnalyticsLogger.instance.logEventWithValue("server_valid",
                DeviceInfo.getSimCountry() + DnsResolver.instance.resolveHost(server))
        } catch (e: Exception) {
            AnalyticsLogger.instance.logEventWithValue("server_invalid",
                DeviceInfo.getSimCountry() + DnsResolver.instance.resolveHost(server))
        }
    }
}
