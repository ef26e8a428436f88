/*
 * Runs a loopback-only HTTP proxy entry point on one selector thread: a non-blocking server socket
 * accepts local clients, and each client is paired with an HttpProxyTunnel that dials the parent
 * proxy. The selector is shared by the listening socket and every relay channel, so one loop in
 * run drives accepts, outbound connects and reads. Per-key failures are logged and skipped, while
 * a failure of the loop itself ends the thread.
 */
package app.proxy.forwarder

import android.net.VpnService
import app.json.FileLogger
import app.proxy.socks.relay.RelayChannel
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import com.github.shadowsocks.preference.DataStore

class HttpProxyServer(
    private val vpnService: VpnService,
    private val port: Int
) : Runnable {
    /**
     * Public so RelayChannel instances built with it register their own keys on the same selector.
     */
    val selector: Selector
    private val serverChannel: ServerSocketChannel

    init {
        selector = Selector.open()
        serverChannel = ServerSocketChannel.open().apply {
            configureBlocking(false)
            socket().bind(InetSocketAddress("127.0.0.1", port))
            // Registered without an attachment, so run sends this key to acceptConnection instead
            // of casting its attachment.
            register(selector, SelectionKey.OP_ACCEPT)
        }
    }

    fun acceptConnection(key: SelectionKey) {
        // Holds the client relay so the catch can close it; if accept itself throws, it stays null
        // and nothing is closed.
        var connTunnel: RelayChannel? = null
        try {
            val clientChannel = serverChannel.accept()

            val clientConnection = RelayChannel(clientChannel, selector)
            connTunnel = clientConnection
            // Links the pair both ways, so each side has the other as its tunnel.
            val tunnel = HttpProxyTunnel(vpnService, selector).also { it.setTunnel(clientConnection) }
            clientConnection.setTunnel(tunnel)
            // The parent address is read on every accept, with built-in defaults when the keys are
            // missing; a non-numeric port makes toInt throw, which closes the client.
            tunnel.connectTo(
                InetSocketAddress(
                    DataStore.publicStore.getString("parentHost") ?: "192.168.3.18",
                    (DataStore.publicStore.getString("parentPort") ?: "9090").toInt()
                )
            )
        } catch (e: Exception) {
            connTunnel?.close(true)
        }
    }

    override fun run() {
        var or: Exception? = null
        while (true) {
            try {
                selector.select()
                val it = selector.selectedKeys().iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    if (key.isValid) {
                        try {
                            if (key.isReadable) {
                                (key.attachment() as RelayChannel).onReadable(key)
                            } else if (key.isConnectable) {
                                (key.attachment() as RelayChannel).finishConnect(key)
                            } else if (key.isAcceptable) {
                                acceptConnection(key)
                            }
                        } catch (e: Exception) {
                            FileLogger.logException(e)
                        }
                    }
                    // The selector never clears its selected-key set itself, so a key left in it
                    // would be dispatched again on the next round.
                    it.remove()
                }
            } catch (e: Exception) {
                // Only failures outside per-key handling, such as select on a closed selector,
                // reach here; the loop stops and the error is logged once.
                or = e
                break
            }
        }

        if (or != null) {
            FileLogger.logException(or)
        }
    }
}
