/*
 * Reads the first device element of the fetched description, and every service element beneath it,
 * embedded devices' ones included, joins one list, whereas CyberLink keeps embedded devices as
 * Device objects of their own.
 */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for CyberLink UPnP's device (not served): a device read from the description that it
 * serves over HTTP (device type, friendly name and the services with their control URLs).
 */
public class Device {
    private final String deviceType;
    private final String friendlyName;
    private final List<Service> services = new ArrayList<>();

    private Device(Element device, URL base) throws Exception {
        deviceType = text(device, "deviceType");
        friendlyName = text(device, "friendlyName");
        NodeList list = device.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element service = (Element) list.item(i);
            services.add(new Service(text(service, "serviceType"), new URL(base, text(service, "controlURL"))));
        }
    }

    /** Fetches and reads the description at a search answer's location. */
    static Device fetch(URL location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) location.openConnection(Proxy.NO_PROXY);
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(3000);
        try (InputStream in = connection.getInputStream()) {
            Document description = parse(in);
            return new Device((Element) description.getElementsByTagNameNS("*", "device").item(0), location);
        } finally {
            connection.disconnect();
        }
    }

    static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    /** The service of the given type, or null. */
    public Service getService(String serviceType) {
        for (Service service : services) {
            if (service.type.equals(serviceType)) return service;
        }
        return null;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
