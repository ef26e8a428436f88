package app.net.http

import app.net.request.HttpClient
import fi.iki.elonen.NanoHTTPD
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class HttpProxyFetcher(@JvmField val baseUrl: String) : NanoHTTPD(61234) {

    override fun serve(session: IHTTPSession): Response {
        val request = session

        // Forward the request URI to the base URL, encoded again: NanoHTTPD has decoded it
        val url = URL(baseUrl + URI(null, null, request.uri, null).toASCIIString() + (request.queryParameterString?.let { "?$it" } ?: ""))
        val conn = url.openConnection() as HttpURLConnection
        conn.doInput = true
        conn.instanceFollowRedirects = true

        // Add client headers
        conn.setRequestProperty("User-Agent", HttpClient.buildUserAgent())
        // The client's range header is forwarded so the upstream can answer 206 with a partial
        // body.
        val range = request.headers["range"]
        if (range != null) {
            conn.setRequestProperty("range", range)
        }

        // Apply the helper's settings to HTTPS connections
        if (baseUrl.startsWith("https")) {
            // This cast holds because an https URL opens an HttpsURLConnection.
            HttpClient.configureSsl(conn as HttpsURLConnection)
        }
        conn.connect()

        val res = newFixedLengthResponse(
            when (conn.responseCode) {
                HttpURLConnection.HTTP_OK -> Response.Status.OK
                // Any upstream status other than 200 or 206 is reported to the client as 403
                // FORBIDDEN.
                HttpURLConnection.HTTP_PARTIAL -> Response.Status.PARTIAL_CONTENT
                else -> Response.Status.FORBIDDEN
            },
            // An error status has its body in the error stream; reading the input stream throws.
            conn.contentType, if (conn.responseCode >= 400) conn.errorStream else conn.inputStream, conn.contentLength.toLong()
        )

        val headers = conn.headerFields
        for ((key, value) in headers) {
            // A null key is the HTTP status line. Headers that carry several values are dropped
            // rather than joined.
            if (key == null || value.size != 1) {
                continue
            }
            res.addHeader(key, value[0])
        }
        return res
    }
}
