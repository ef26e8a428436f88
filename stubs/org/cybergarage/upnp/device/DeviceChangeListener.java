package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

/** Stand-in for CyberLink UPnP's device listener (not served): told of each device a search finds. */
public interface DeviceChangeListener {
    void deviceAdded(Device device);
}
