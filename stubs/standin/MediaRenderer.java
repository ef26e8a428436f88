/*
 * Start opens two daemon threads on loopback. One answers SSDP searches with a LOCATION that
 * points at the HTTP port. The other serves the description and SOAP control calls, dispatching
 * them on service#action to the synchronized act, which shares transport state with stop. Failed
 * calls come back as UPnP fault envelopes with status 500.
 */
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for a DLNA media renderer (a TV on the LAN; a device is not rebuilt): on this machine's
 * loopback it answers SSDP searches on the port of the JVM property upnp.ssdp.address (1900 when
 * unset), serves its description and the AVTransport and RenderingControl actions that the app
 * sends over HTTP on a free port, and keeps the transport state, URI, position and volume. It
 * plays nothing: the position runs on the clock while PLAYING, over the media length it is given,
 * and the end of the media stops the transport.
 */
public final class MediaRenderer {
    private static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";

    private final String friendlyName;
    private final String udn;
    private final long mediaMs;
    private ServerSocket http;
    private DatagramSocket ssdp;

    private String uri;
    private String state = "NO_MEDIA_PRESENT";
    private long positionMs;
    private long playingSince;
    private int volume = 50;

    public MediaRenderer(String friendlyName, int mediaSeconds) {
        this.friendlyName = friendlyName;
        this.udn = "uuid:" + UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8));
        this.mediaMs = mediaSeconds * 1000L;
    }

    /** Puts the renderer on loopback: it answers searches and actions until close. */
    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Of this address only the port is used, and the socket is a plain one bound to loopback.
        // Unlike a real renderer, it joins no multicast group and sends no NOTIFY announcements,
        // so only searches sent to the loopback address reach it.
        String address = System.getProperty("upnp.ssdp.address", "239.255.255.250:1900");
        http = new ServerSocket(0, 50, loopback);
        ssdp = new DatagramSocket(new InetSocketAddress(loopback,
                Integer.parseInt(address.substring(address.lastIndexOf(':') + 1))));
        ServerSocket server = http;
        DatagramSocket search = ssdp;
        daemon(() -> serve(server), "renderer-http");
        daemon(() -> answerSearches(search, "http://" + loopback.getHostAddress() + ":" + server.getLocalPort()), "renderer-ssdp");
    }

    /** Stop pressed on the renderer itself: the transport goes STOPPED. */
    public synchronized void stop() {
        if (uri != null) state = "STOPPED";
        positionMs = 0;
    }

    /** Takes the renderer off the network: it answers nothing more. */
    public synchronized void close() {
        try {
            if (http != null) http.close();
        } catch (IOException ignored) {
        }
        if (ssdp != null) ssdp.close();
    }

    private static void daemon(Runnable job, String name) {
        Thread thread = new Thread(job, name);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Each search is answered at once; a real device waits a random time of up to the MX header's
     * seconds before replying.
     */
    private void answerSearches(DatagramSocket socket, String base) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                String st = org.cybergarage.upnp.ControlPoint.header(search, "ST");
                if (!search.startsWith("M-SEARCH") || st == null) continue;
                if (!(st.equals("ssdp:all") || st.equals("upnp:rootdevice") || st.equals(TYPE) || st.equals(udn))) continue;
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + base
                        + "/description.xml\r\nST: " + st + "\r\nUSN: " + udn + (st.equals(udn) ? "" : "::" + st)
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(client.getInputStream());
                String[] request = readLine(in).split(" ");
                int length = 0;
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                byte[] body = new byte[length];
                in.readFully(body);
                reply(client.getOutputStream(), request.length > 1 ? request[1] : "", body);
            } catch (IOException | RuntimeException e) {
                // a broken request: the next one is served
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private void reply(OutputStream out, String path, byte[] body) throws IOException {
        int status = 200;
        String xml;
        if (path.equals("/description.xml")) {
            // Each service is listed with only its type and controlURL; a UPnP description also
            // needs serviceId, SCPDURL and eventSubURL. Those paths, and any event subscription,
            // get 404 here.
            xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major>"
                    + "<minor>0</minor></specVersion><device><deviceType>" + TYPE + "</deviceType><friendlyName>"
                    + escape(friendlyName) + "</friendlyName><UDN>" + udn + "</UDN><serviceList>"
                    + "<service><serviceType>" + AVT + "</serviceType><controlURL>/AVTransport/control</controlURL></service>"
                    + "<service><serviceType>" + RC + "</serviceType><controlURL>/RenderingControl/control</controlURL></service>"
                    + "</serviceList></device></root>";
        } else if (path.equals("/AVTransport/control") || path.equals("/RenderingControl/control")) {
            String service = path.startsWith("/AV") ? AVT : RC;
            Element call = null;
            Map<String, String> in = new LinkedHashMap<>();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Node node = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                        .getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
                while (node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
                call = (Element) node;
                for (Node arg = call.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
                    if (arg.getNodeType() == Node.ELEMENT_NODE) in.put(arg.getLocalName(), arg.getTextContent());
                }
            } catch (Exception unreadable) {
                call = null;
            }
            StringBuilder envelope = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope "
                    + "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>");
            try {
                if (call == null) throw new Fault(401, "Invalid Action");
                Map<String, String> outputs = act(service, call.getLocalName(), in);
                envelope.append("<u:").append(call.getLocalName()).append("Response xmlns:u=\"").append(service).append("\">");
                for (Map.Entry<String, String> arg : outputs.entrySet()) {
                    envelope.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue()))
                            .append("</").append(arg.getKey()).append('>');
                }
                envelope.append("</u:").append(call.getLocalName()).append("Response>");
            } catch (Fault fault) {
                status = 500;
                envelope.append("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>").append(fault.code)
                        .append("</errorCode><errorDescription>").append(fault.getMessage())
                        .append("</errorDescription></UPnPError></detail></s:Fault>");
            }
            xml = envelope.append("</s:Body></s:Envelope>").toString();
        } else {
            status = 404;
            xml = "";
        }
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Internal Server Error")
                + "\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private synchronized Map<String, String> act(String service, String action, Map<String, String> in) throws Fault {
        Map<String, String> out = new LinkedHashMap<>();
        long position = position();
        // The InstanceID argument is never read, and Play ignores its Speed, so each call acts on
        // the one transport at normal speed.
        switch (service + "#" + action) {
            case AVT + "#SetAVTransportURI":
                String newUri = in.get("CurrentURI");
                if (newUri == null || newUri.trim().isEmpty()) throw new Fault(402, "Invalid Args");
                uri = newUri.trim();
                state = "STOPPED";
                positionMs = 0;
                break;
            case AVT + "#Play":
                if (uri == null) throw new Fault(701, "Transition not available");
                if (!state.equals("PLAYING")) {
                    positionMs = position;
                    playingSince = System.nanoTime() / 1000000;
                    state = "PLAYING";
                }
                break;
            case AVT + "#Pause":
                if (!state.equals("PLAYING")) throw new Fault(701, "Transition not available");
                positionMs = position;
                state = "PAUSED_PLAYBACK";
                break;
            case AVT + "#Stop":
                stop();
                break;
            case AVT + "#Seek":
                if (uri == null) throw new Fault(701, "Transition not available");
                String unit = in.get("Unit");
                if (!"ABS_TIME".equals(unit) && !"REL_TIME".equals(unit)) throw new Fault(710, "Seek mode not supported");
                long target = parseTime(in.get("Target"));
                if (target < 0 || target > mediaMs) throw new Fault(711, "Illegal seek target");
                positionMs = target;
                playingSince = System.nanoTime() / 1000000;
                break;
            case AVT + "#GetPositionInfo":
                out.put("Track", uri == null ? "0" : "1");
                out.put("TrackDuration", time(uri == null ? 0 : mediaMs));
                out.put("TrackURI", uri == null ? "" : uri);
                out.put("RelTime", time(position));
                out.put("AbsTime", time(position));
                break;
            case AVT + "#GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                break;
            case AVT + "#GetMediaInfo":
                out.put("NrTracks", uri == null ? "0" : "1");
                out.put("MediaDuration", time(uri == null ? 0 : mediaMs));
                out.put("CurrentURI", uri == null ? "" : uri);
                break;
            case RC + "#GetVolume":
                out.put("CurrentVolume", String.valueOf(volume));
                break;
            case RC + "#SetVolume":
                int desired;
                try {
                    desired = Integer.parseInt(String.valueOf(in.get("DesiredVolume")).trim());
                } catch (NumberFormatException e) {
                    throw new Fault(402, "Invalid Args");
                }
                if (desired < 0 || desired > 100) throw new Fault(601, "Argument Value Out of Range");
                volume = desired;
                break;
            default:
                throw new Fault(401, "Invalid Action");
        }
        return out;
    }

    /** The position now; reaching the end of the media stops the transport. */
    private long position() {
        if (!state.equals("PLAYING")) return positionMs;
        long position = positionMs + System.nanoTime() / 1000000 - playingSince;
        if (position < mediaMs) return position;
        state = "STOPPED";
        positionMs = 0;
        return 0;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** H+:MM:SS or MM:SS, with optional fractions; -1 when it is neither. */
    private static long parseTime(String text) {
        if (text == null || !text.trim().matches("\\d+:\\d\\d(:\\d\\d)?(\\.\\d+)?")) return -1;
        double seconds = 0;
        for (String part : text.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
        return (long) (seconds * 1000);
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final class Fault extends Exception {
        final int code;

        Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }
}
