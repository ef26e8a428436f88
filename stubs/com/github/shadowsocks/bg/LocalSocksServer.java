package com.github.shadowsocks.bg;

import app.json.FileLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the tunnel's local SOCKS5 proxy (the shadowsocks core's local port): a SOCKS5 server
 * (RFC 1928, no authentication, CONNECT only) on a free loopback port that connects out directly,
 * where the tunnel would carry the connection to its server. The app's share-over-LAN relays
 * (app.proxy.*) talk to it.
 */
final class LocalSocksServer implements Runnable {
    final ServerSocket server;

    LocalSocksServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(this);
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                start(() -> serve(client));
            } catch (IOException e) {
                if (!server.isClosed()) FileLogger.INSTANCE.logException(e);
            }
        }
    }

    private static void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // greeting: version, methods; "no authentication" is chosen
            if (in.readUnsignedByte() != 5) throw new IOException("not SOCKS5");
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            // request: version, command, reserved, address type, address, port
            byte[] head = new byte[4];
            in.readFully(head);
            String host;
            if (head[3] == 1 || head[3] == 4) {
                byte[] address = new byte[head[3] == 1 ? 4 : 16];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            } else {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, "US-ASCII");
            }
            int port = in.readUnsignedShort();
            if (head[1] != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            Socket remote = new Socket();
            try {
                remote.connect(new InetSocketAddress(host, port), 10_000);
            } catch (IOException e) {
                out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            int bound = remote.getLocalPort();
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, (byte) (bound >> 8), (byte) bound});
            start(() -> pump(remote, client));
            pump(client, remote);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies from one socket to the other until either ends, then closes both. */
    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int read; (read = in.read(buffer)) >= 0; ) out.write(buffer, 0, read);
        } catch (IOException ignored) {
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "local-socks");
        thread.setDaemon(true);
        thread.start();
    }
}
