/*
 * Forms the outbound half of a client connection that goes through an HTTP parent proxy. connectTo
 * exempts the socket from VPN routing, starts a connect and registers for OP_CONNECT with itself
 * as the attachment. register then sends an HTTP CONNECT for the active profile's host and port.
 * It calls super.register only after a 200 status, so relaying starts after the handshake. The
 * profile is read from the private database on first use.
 */
package app.proxy.forwarder

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.net.VpnService
import app.device.CryptoUtils
import app.json.FileLogger
import app.launcher.vpn.database.Profile
import app.proxy.socks.relay.RelayChannel
import com.github.shadowsocks.database.PrivateDatabase
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.sql.SQLException
import java.util.Locale
import java.util.regex.Pattern
import com.github.shadowsocks.preference.DataStore

class HttpProxyTunnel(
    private val vpnService: VpnService,
    selector: Selector
) : RelayChannel(selector) {

    /**
     * Loaded once per tunnel, on first access inside register. A failed open is rethrown as
     * IOException; an SQLException or a null result makes the !! throw. Either error reaches
     * register's catch, which logs it and closes the tunnel.
     */
    val profile: Profile by lazy {
        val profileId = DataStore.getProfileId()
        var profile: Profile? = null
        try {
            profile = PrivateDatabase.profileDao.getById(profileId)
        } catch (e: SQLiteCantOpenDatabaseException) {
            throw IOException(e)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        profile!!
    }

    /** Sends an HTTP CONNECT to the parent proxy and only registers the tunnel once it answers 200. */
    override fun register() {
        // The pooled buffer must go back to the pool on every path, which the finally does.
        val buffer = bufferPool.acquire()
        val byteBuffer = ByteBuffer.wrap(buffer)
        try {
            val pref = DataStore.publicStore
            val u = pref.getString("parentUser") ?: ""
            val p = pref.getString("parentPassword") ?: ""
            var auth = ""
            // With an empty user no auth header is sent; the password may be empty.
            if (u.isNotEmpty()) {
                val h = CryptoUtils.encodeBase64("$u:$p".toByteArray())
                auth = "Proxy-Authorization: Basic $h\r\n"
            }
            // The stored host is encrypted and Base64-encoded (ProfileManager.activateProfile).
            val host = CryptoUtils.decrypt(CryptoUtils.decodeBase64(profile.host))
            // Locale.ENGLISH keeps %d as ASCII digits on any device locale. For host example.com
            // and port 443 the first line is "CONNECT example.com:443 HTTP/1.1". The trailing \r\n
            // after the optional auth line ends the header block.
            val req = String.format(
                Locale.ENGLISH,
                "CONNECT %s:%d HTTP/1.1\r\nHost: %s:%d\r\nProxy-Connection: keep-alive\r\nUser-Agent: %s\r\n%s\r\n",
                host,
                profile.remotePort,
                host,
                profile.remotePort,
                System.getProperty("http.agent"),
                auth
            )
            // The request must fit the pooled buffer; otherwise put throws, and the catch closes
            // the tunnel.
            byteBuffer.put(req.toByteArray())
            // flip sets the limit to the request length, so write sends only those bytes.
            byteBuffer.flip()
            write(byteBuffer)
            // Resets position and limit so the reply is read into the buffer from index 0.
            byteBuffer.clear()
            read(byteBuffer)
            val resp = String(buffer)
            // Anchored at the start, so only the status line is checked. The unescaped dot accepts
            // both "HTTP/1.1 200" and "HTTP/1.0 200".
            val pattern = Pattern.compile("^HTTP/1.[01] 200")
            val matcher = pattern.matcher(resp)
            if (!matcher.find()) {
                // Any other status, such as 407, ends in the catch, which logs and closes.
                throw IllegalStateException("http proxy port result not ok, result=$resp")
            }
            super.register()
        } catch (e: Exception) {
            FileLogger.logException(e)
            close(true)
        } finally {
            bufferPool.release(buffer)
        }
    }

    fun connectTo(addr: InetSocketAddress) {
        // The socket must be protected before connecting so its traffic bypasses the VPN. On
        // failure the exception reaches acceptConnection, which closes the client.
        if (vpnService.protect(channel.socket())) {
            channel.connect(addr)
            // Registering requires a non-blocking channel, so connect usually returns before the
            // connection completes. run later calls finishConnect through this attachment.
            channel.register(selector, SelectionKey.OP_CONNECT, this)
        } else {
            throw IllegalStateException("protect proxy socket failed")
        }
    }
}
