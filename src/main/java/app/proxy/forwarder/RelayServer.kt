/*
 * Accepts connections on every interface at port and relays each one to targetPort on this device.
 * The client side is a Socks5Tunnel when socks5 is set and a plain RelayChannel otherwise. Before
 * relaying, acceptConnection applies admission limits: at most three distinct active remote hosts,
 * no host marked false, and a cap on each host's connections from RelayChannel.connectionCounts.
 * ipConnections is pruned on every accept while holding the RelayChannel class lock, the same lock
 * used to read connectionCounts. A single selector loop in run dispatches accepts, connects and
 * reads.
 */
package app.proxy.forwarder

import app.json.FileLogger
import app.proxy.socks.relay.RelayChannel
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.nio.channels.ServerSocketChannel
import java.util.concurrent.ConcurrentHashMap

class RelayServer(private val port: Int, private val targetPort: Int, private val socks5: Boolean) : Runnable {

    val selector: Selector
    private val serverChannel: ServerSocketChannel
    /**
     * Keyed by remote host address: true marks an admitted host and false a refused one.
     * Concurrent map because the pruning below runs under a lock shared with other code.
     */
    val ipConnections = ConcurrentHashMap<String, Boolean>()

    init {
        selector = Selector.open()
        serverChannel = ServerSocketChannel.open().apply {
            configureBlocking(false)
            // Bound to all interfaces, so remote hosts can connect; the limits in acceptConnection
            // apply per remote address.
            socket().bind(InetSocketAddress("0.0.0.0", port))
            register(selector, SelectionKey.OP_ACCEPT)
        }
    }

    fun acceptConnection(key: SelectionKey) {
        // Assigned only inside the first try, whose catch returns, so the second try always sees
        // it set.
        var client: RelayChannel
        try {
            val channel = serverChannel.accept()
            val socket = channel.socket()
            val address = socket.inetAddress
            val ip = address.hostAddress

            // hosts whose connections have all closed leave the map; denied hosts (false) stay
            synchronized(RelayChannel::class.java) { ipConnections.entries.removeIf { it.value && (RelayChannel.connectionCounts[it.key] ?: 0) <= 0 } }
            // Counts admitted hosts. Example: with A, B and C true, a new host D gets c = 3 and is
            // refused, while another connection from A passes.
            var c = 0
            for (item in ipConnections) {
                if (item.value) {
                    c++
                }
            }
            if ((c >= 3 && ipConnections[ip] != true) || ipConnections[ip] == false) { // 所有IP同时连接数量过多
                try {
                    channel.close()
                } catch (e: IOException) {
                    FileLogger.logExceptionWithTag("KTIO", e)
                }
                return
            }
            // Set before the per-host cap, so a host refused below still stays in the map until
            // pruning removes it.
            ipConnections[ip] = true

            synchronized(RelayChannel::class.java) {
                c = RelayChannel.connectionCounts[ip] ?: 0
            }
            // c counts the host's existing connections. A host holding 60 is let through, and one
            // holding 61 or more is refused.
            if (c > 60) {
                try {// 单个IP连接数量过多
                    channel.close()
                } catch (e: IOException) {
                    FileLogger.logExceptionWithTag("KTIO", e)
                }
                return
            }
            client = if (socks5) {
                Socks5Tunnel(channel, selector)
            } else {
                RelayChannel(channel, selector)
            }
        } catch (e: Exception) {
            // Any failure before the pair is built drops the connection without logging.
            return
        }
        try {
            val target = RelayChannel(selector).also { it.setTunnel(client) }
            client.setTunnel(target)
            // The address is built from the port alone, which uses the wildcard address.
            target.channel.connect(InetSocketAddress(this.targetPort))
            // Attached as target, so its connect completion is dispatched to target.finishConnect.
            target.channel.register(target.selector, SelectionKey.OP_CONNECT, target)
        } catch (e: Exception) {
            // Closes the client when building or connecting the target fails.
            client.close(true)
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
                    // Removes the handled key so the same readiness is not dispatched twice.
                    it.remove()
                }
            } catch (e: Exception) {
                or = e
                break
            }
        }

        // Logged once, after the loop has stopped.
        if (or != null) {
            FileLogger.logException(or)
        }
    }
}
