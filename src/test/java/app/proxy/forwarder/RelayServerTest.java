/*
 * Robolectric test of RelayServer's per-host limit. An echo server on loopback is the relay's
 * target, and clients bind to different 127.0.0.x source addresses so the relay sees them as
 * separate hosts. Three hosts are relayed at once and a fourth is closed, while a host already
 * listed may open another connection. Once a host's count in RelayChannel.connectionCounts drops
 * to zero, a new host is let in. The finally block closes the relay's selector and every channel
 * registered with it.
 */
package app.proxy.forwarder;

import static org.junit.Assert.assertEquals;

import app.proxy.socks.relay.RelayChannel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelayServerTest {
    /** Relays at most three hosts at once; a host that has left makes room, and a listed host may open more. */
    @Test
    public void threeHostsAtOnceAndALeavingHostMakesRoom() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // free is opened only to obtain an unused port number, and it is closed before the relay
        // binds that port.
        try (ServerSocket target = new ServerSocket(0, 50, loopback); ServerSocket free = new ServerSocket(0, 1, loopback)) {
            // Each accepted peer gets a thread that writes back every byte it reads. The accept
            // loop ends when try-with-resources closes the target socket and accept throws.
            Thread echo = new Thread(() -> {
                while (true) {
                    try {
                        Socket peer = target.accept();
                        new Thread(() -> {
                            try {
                                for (int b; (b = peer.getInputStream().read()) >= 0; ) peer.getOutputStream().write(b);
                            } catch (IOException ignored) {
                            }
                        }).start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            echo.start();
            int port = free.getLocalPort();
            free.close();
            RelayServer relay = new RelayServer(port, target.getLocalPort(), false);
            new Thread(relay).start();
            try {
                Socket first = connect("127.0.0.2", port);
                Socket second = connect("127.0.0.3", port);
                Socket third = connect("127.0.0.4", port);
                // An echo through the third host shows that three hosts are relayed.
                assertEquals('x', echo(third));
                // A fourth distinct host gets -1, meaning the relay closed or reset its connection
                // instead of forwarding.
                assertEquals(-1, echo(connect("127.0.0.5", port)));
                assertEquals('x', echo(connect("127.0.0.3", port)));

                assertEquals('x', echo(first));
                // Closing the first host's only connection should bring its count to zero; the
                // loop below waits up to 20 seconds for that.
                first.close();
                long end = System.currentTimeMillis() + 20_000L;
                while (count("127.0.0.2") > 0 && System.currentTimeMillis() < end) Thread.sleep(50);
                assertEquals('x', echo(connect("127.0.0.5", port)));
                second.close();
            } finally {
                // The keys are copied first, because Selector.keys() throws once the selector is
                // closed.
                ArrayList<SelectionKey> keys = new ArrayList<>(relay.getSelector().keys());
                relay.getSelector().close();
                for (SelectionKey key : keys) key.channel().close();
            }
        }
    }

    private static Socket connect(String from, int port) throws IOException {
        Socket socket = new Socket();
        // Binding to a chosen loopback address sets the source host the relay counts by.
        socket.bind(new InetSocketAddress(from, 0));
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        // A 20-second read timeout ends a stalled read with an IOException, which echo turns into
        // -1.
        socket.setSoTimeout(20_000);
        return socket;
    }

    /** Sends an x through the relay and reads what comes back (-1 if the relay closed). */
    private static int echo(Socket socket) throws IOException {
        socket.getOutputStream().write('x');
        InputStream in = socket.getInputStream();
        try {
            // Returns 'x' (120) when the byte is echoed, or -1 at end of stream.
            return in.read();
        } catch (IOException reset) {
            // A reset from a closed relay connection counts the same as end of stream.
            return -1;
        }
    }

    private static int count(String host) {
        // Locks on RelayChannel.class while reading the shared map; a host with no entry counts as
        // 0.
        synchronized (RelayChannel.class) {
            Integer count = RelayChannel.connectionCounts.get(host);
            return count == null ? 0 : count;
        }
    }
}
