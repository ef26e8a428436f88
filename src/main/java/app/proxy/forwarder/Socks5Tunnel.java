/*
 * Accepts one HTTP proxy request from a client channel, opens a SOCKS5 session over the tunnel
 * channel to the requested host and port, and then hands both sides to the base relay. The first
 * client read is parsed for method and target. A CONNECT gets an immediate 200 reply to the
 * client, while any other request is kept, with proxy headers stripped, and is sent through the
 * tunnel once SOCKS5 connects. Exceptions are logged, and any failure closes this channel together
 * with its tunnel.
 */
package app.proxy.forwarder;

import app.json.FileLogger;
import app.proxy.socks.relay.RelayChannel;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

public final class Socks5Tunnel extends RelayChannel {

    @Override
    public void register() {
        // the tunnel must be set before the first request is handled
        Objects.requireNonNull(tunnel);
        Charset charset = StandardCharsets.UTF_8;
        ByteBuffer buffer;
        byte[] bufferByte = bufferPool.acquire();
        byte[] needToWritten = null;
        buffer = ByteBuffer.wrap(bufferByte);
        try {
            // Only what this single read returns is parsed; zero bytes or end of stream falls
            // through to close.
            if (channel.read(buffer) > 0) {
                String str = new String(bufferByte, 0, buffer.position(), charset);
                String requestHead = str.substring(0, str.indexOf(' '));
                String requestPath = str.substring(str.indexOf(' ') + 1);// 请求路径
                String requestTarget = requestPath.substring(0, requestPath.indexOf(' '));
                if (!requestTarget.startsWith("http")) requestTarget = "http://" + requestTarget;
                URL url = new URL(requestTarget);
                String host = url.getHost(); // 获取主机地址
                int port = url.getPort(); // 获取端口号
                // Without an explicit port the scheme picks the default, 80 for http and 443 for
                // https; any other scheme keeps -1.
                if (port < 0) {
                    if (url.getProtocol().equals("http"))
                        port = 80;
                    else if (url.getProtocol().equals("https"))
                        port = 443;
                }

                if (requestHead.equals("CONNECT")) {
                    buffer.clear();
                    Arrays.fill(bufferByte, (byte) 0);
                    // The client is told the tunnel is up before SOCKS5 is negotiated; its TLS
                    // bytes then wait in the socket until the relay registers.
                    buffer.put("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(charset));
                    buffer.flip();
                    channel.write(buffer);


                } else {
                    // Each regex removes a whole proxy-specific header line through its CRLF, so
                    // the origin server never receives them.
                    String replace = "Proxy-Connection: .+\r\n";
                    str = str.replaceAll(replace, "");
                    replace = "Proxy-Authorization: .+\r\n";
                    str = str.replaceAll(replace, "");
                    replace = "X-Forwarded-For: .+\r\n";
                    str = str.replaceAll(replace, "");
                    replace = "X-Forwarded-Host: .+\r\n";
                    str = str.replaceAll(replace, "");
                    needToWritten = str.getBytes(charset);
                }
                buffer.clear();
                // SOCKS5 greeting: version 5, one method offered, method 0 (no authentication).
                buffer.put(new byte[]{5, 1, 0});
                buffer.flip();
                tunnel.write(buffer);
                buffer.clear();
                if (tunnel.read(buffer) > 0) {
                    // The reply must be version 5 accepting method 0; any other reply reaches the
                    // handshake exception below.
                    if (bufferByte[0] == (byte) 0x05 && bufferByte[1] == (byte) 0x00) {
                        buffer.clear();
                        Arrays.fill(bufferByte, (byte) 0);
                        // Connect request header: version 5, command 1 (CONNECT), reserved 0, then
                        // the address type.
                        buffer.put(new byte[]{5, 1, 0});
                        String pattern = "^\\d{1,3}(\\.\\d{1,3}){3}$";
                        if (host.matches(pattern)) {
                            buffer.put((byte) 0x01);
                            for (String s : host.split("\\.")) {
                                buffer.put((byte) Integer.parseInt(s));
                            }
                        } else {
                            buffer.put((byte) 0x03);
                            buffer.put((byte) host.length());
                            buffer.put(host.getBytes(charset));
                        }
                        // The port goes out high byte first, so 443 is sent as 1 and 187.
                        buffer.put((byte) (port / 256));
                        buffer.put((byte) (port % 256));
                        buffer.flip();
                        tunnel.write(buffer);
                        buffer.clear();

                        // Success needs version 5, reply code 0 and a bound address of type 1
                        // (IPv4); a reply carrying a domain or IPv6 bound address counts as
                        // failure.
                        if (tunnel.read(buffer) > 0 &&
                                bufferByte[0] == (byte) 0x05 &&
                                bufferByte[1] == (byte) 0x00 &&
                                bufferByte[2] == (byte) 0x00 &&
                                bufferByte[3] == (byte) 0x01) {
                            // The stripped plain HTTP request is replayed to the target before
                            // relaying starts.
                            if (needToWritten != null) {
                                ByteBuffer byteBuffer = ByteBuffer.wrap(needToWritten);
                                tunnel.write(byteBuffer);
                            }
                            // Base registration puts the client channel on the selector, so its
                            // later reads relay into the tunnel.
                            super.register();
                            return;
                        }
                        // Both exceptions are caught below, where they are logged and both
                        // channels are closed.
                        throw new IllegalStateException("socks5 port connect header failed");
                    }
                }
                throw new IllegalStateException("socks5 port connect hand failed");

            }
            close(true);
        } catch (Exception e) {
            FileLogger.INSTANCE.logException(e);
            close(true);
        } finally {
            bufferPool.release(bufferByte);
            if (needToWritten != null)
                bufferPool.release(needToWritten);
        }
    }

    public Socks5Tunnel(SocketChannel channel, Selector selector) {
        super(channel, selector);
    }
}
