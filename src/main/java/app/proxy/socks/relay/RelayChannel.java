/*
 * Relays bytes between two nonblocking socket channels linked through their tunnel fields, driven
 * by a selector whose key attachment is the relay itself. Each readable event copies one pooled
 * buffer from this channel to its tunnel. Every successful read or write reposts this object on
 * the app handler with a 30-second delay, so run closes both sides after that much idle time. The
 * constructor taking an existing channel counts its remote address in a shared map, and close
 * decrements that count while the channel is still open.
 */
package app.proxy.socks.relay;

import app.lifecycle.AppContext;
import app.json.FileLogger;
import app.device.ByteBufferPool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Objects;

public class RelayChannel implements Runnable {
    // true for channels opened here; only accepted client channels are counted per address
    public final boolean ownsChannel;
    public SocketChannel channel;
    public Selector selector;
    public RelayChannel(SocketChannel channel, Selector selector) {
        this.ownsChannel = false;
        this.channel = channel;
        this.selector = selector;
        // Counts this accepted channel under its remote host address.
        onConnectStart(channel);
    }

    public RelayChannel(Selector selector) throws IOException {
        this.ownsChannel = true;
        this.selector = selector;
        SocketChannel channel = SocketChannel.open();
        channel.configureBlocking(false);
        this.channel = channel;
    }

    public static final RelayChannel EMPTY = null;
    /**
     * Shared by every relay; each acquire here is paired with a release in a finally block.
     */
    public static final ByteBufferPool bufferPool = new ByteBufferPool(2048, 0, false, 6);
    public RelayChannel tunnel;
    /**
     * Per-address count of open accepted connections; both update methods guard it with the class
     * lock.
     */
    public static final HashMap<String,Integer> connectionCounts = new HashMap<>();

    private static void onConnectStart(SocketChannel channel) {
        synchronized (RelayChannel.class){
            String strAddr = channel.socket().getInetAddress().getHostAddress();
            // A first connection from an address stores 1, and each later one adds 1.
            connectionCounts.put(strAddr, connectionCounts.get(strAddr) == null ? 1 : Objects.requireNonNull(connectionCounts.get(strAddr)) + 1);
        }
    }

    private static void onConnectEnd(SocketChannel channel) {
        synchronized (RelayChannel.class){
            String strAddr = channel.socket().getInetAddress().getHostAddress();
            Integer count = connectionCounts.get(strAddr);
            // This method does not remove entries, so an address can remain in the map with 0.
            if (count != null) {
                connectionCounts.put(strAddr, count - 1);
            }
        }
    }

    public void register() throws IOException {
        // A channel must be nonblocking before it is registered, or register throws
        // IllegalBlockingModeException.
        if (channel.isBlocking())
            channel.configureBlocking(false);
        channel.register(selector, SelectionKey.OP_READ, this);
    }

    public final void finishConnect(SelectionKey key) {
        try {
            // A false result means the connection is still pending, and this method treats it as
            // failure and closes both sides.
            if (channel.finishConnect()) {
                register();
                if (tunnel != null) {
                    // The tunnel registers only after this side is connected, so an overriding
                    // register can use the connected channel.
                    tunnel.register();
                }
            } else
                close(true);
        } catch (Exception e) {
            close(true);
        }
    }


    public final void onReadable(SelectionKey key) {

        byte[] byteBuffer = bufferPool.acquire();
        try {
            ByteBuffer buffer = ByteBuffer.wrap(byteBuffer);
            buffer.clear();
            // Because read spins past zero-byte reads, a non-positive result here is -1, meaning
            // end of stream.
            if (this.read(buffer) > 0) {
                buffer.flip();
                if (tunnel != null) {
                    tunnel.write(buffer);
                }
                AppContext.Companion appContext = AppContext.Companion;
                // Replaces any pending idle-close so that the 30-second countdown restarts from
                // this activity.
                appContext.getHandler().removeCallbacks(this);
                appContext.getHandler().postDelayed(this, 30000L);
            } else {
                close(true);
            }
        } catch (Exception e) {
            close(true);
        } finally {
            bufferPool.release(byteBuffer);
        }
    }


    /**
     * Polls the nonblocking channel, sleeping 1 ms between zero-byte reads, so it blocks the
     * caller until it can return a positive count or -1.
     */
    public final int read(ByteBuffer buffer) throws IOException, InterruptedException {
        int read = channel.read(buffer);
        while (read == 0) {
            read = channel.read(buffer);
            Thread.sleep(1);
        }
        return read;
    }

    /**
     * Loops until the buffer is drained, sleeping 1 ms whenever the send buffer is full, then
     * returns the total written and restarts this relay's idle timer.
     */
    public final int write(ByteBuffer buffer) throws IOException, InterruptedException {
        int count = 0;
        while (buffer.hasRemaining()){
            int i = channel.write(buffer);
            if (i<0)
                break;
            if (i == 0)
                Thread.sleep(1);
            count += i;
        }
        AppContext.Companion appContext = AppContext.Companion;
        appContext.getHandler().removeCallbacks(this);
        appContext.getHandler().postDelayed(this, 30000L);
        return count;
    }

    public final void setTunnel(RelayChannel tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public void run() {
        // Invoked when the idle timer fires without newer activity.
        close(true);
    }

    public final void close(boolean includeTunnel) {
        // Only accepted channels were counted, and only an open channel is decremented, so closing
        // twice does not decrement twice.
        if (!ownsChannel && channel.isOpen())
            onConnectEnd(channel);
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                FileLogger.INSTANCE.logExceptionWithTag("KTIO", e);
            }
        }
        if (includeTunnel && tunnel != null) {
            // Passing false keeps the tunnel from closing back into this relay.
            tunnel.close(false);
        }

    }

}
