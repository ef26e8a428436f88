package org.cybergarage.upnp;

import java.net.URL;

/** Stand-in for CyberLink UPnP's service (not served): a device's service type and its control URL. */
public class Service {
    final String type;
    final URL controlUrl;

    Service(String type, URL controlUrl) {
        this.type = type;
        this.controlUrl = controlUrl;
    }

    /** A new call of the named action; a device that lacks it answers with a fault. */
    public Action getAction(String name) {
        return new Action(this, name);
    }
}
