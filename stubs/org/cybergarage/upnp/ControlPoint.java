package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink UPnP's control point (not served): searches for root devices with an
 * SSDP M-SEARCH over UDP, fetches the description of each device that answers and tells the
 * listeners of every new one. Searches go to the JVM property upnp.ssdp.address (host:port,
 * SSDP's group 239.255.255.250:1900 when unset); runs and tests point it at this machine.
 */
public class ControlPoint {
    private final List<DeviceChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> found = Collections.synchronizedSet(new HashSet<>());
    private volatile DatagramSocket socket;

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        listeners.add(listener);
    }

    /** Opens the search socket, listens for answers and sends a first search. */
    public synchronized boolean start() {
        if (socket != null) return true;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            return false;
        }
        DatagramSocket listening = socket;
        Thread receiver = new Thread(() -> receive(listening), "ssdp-answers");
        receiver.setDaemon(true);
        receiver.start();
        search();
        return true;
    }

    /** Sends one M-SEARCH for root devices, off the calling thread. */
    public void search() {
        DatagramSocket sending = socket;
        if (sending == null) return;
        new Thread(() -> {
            try {
                String address = System.getProperty("upnp.ssdp.address", "239.255.255.250:1900");
                int colon = address.lastIndexOf(':');
                byte[] message = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address + "\r\nMAN: \"ssdp:discover\"\r\n"
                        + "MX: 1\r\nST: upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                sending.send(new DatagramPacket(message, message.length,
                        InetAddress.getByName(address.substring(0, colon)), Integer.parseInt(address.substring(colon + 1))));
            } catch (IOException | RuntimeException e) {
                // nothing sent: the next search tries again
            }
        }, "ssdp-search").start();
    }

    public synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
        found.clear();
    }

    private void receive(DatagramSocket listening) {
        byte[] buffer = new byte[2048];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
            } catch (IOException closed) {
                return;
            }
            String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            String location = header(answer, "LOCATION");
            String usn = header(answer, "USN");
            if (!answer.startsWith("HTTP/1.1 200") || location == null) continue;
            String key = usn != null ? usn : location;
            if (!found.add(key)) continue;
            try {
                Device device = Device.fetch(new URL(location));
                for (DeviceChangeListener listener : listeners) listener.deviceAdded(device);
            } catch (Exception unreadable) {
                found.remove(key);
            }
        }
    }

    /** The value of an SSDP message's header (name in upper case), or null; the renderer reads it too. */
    public static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
