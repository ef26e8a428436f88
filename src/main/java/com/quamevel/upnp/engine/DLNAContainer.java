/*
 * One shared instance holds the renderers in the order they are found, plus a selection and a
 * single change listener. addDevice appends a device and notifies the listener. clear empties the
 * devices and the selection but keeps the listener.
 */
package com.quamevel.upnp.engine;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers that DLNAService has found and the one chosen on the search screen. Used on the
 * main thread only.
 */
public final class DLNAContainer {
    private static final DLNAContainer instance = new DLNAContainer();
    private final ArrayList<Device> devices = new ArrayList<>();
    private Device selectedDevice;
    private DeviceChangeListener deviceChangeListener;

    public static DLNAContainer getInstance() {
        return instance;
    }

    public void addDevice(Device device) {
        // No check for repeats: a device reported twice is listed twice.
        devices.add(device);
        if (deviceChangeListener != null) deviceChangeListener.onDeviceChanged(device);
    }

    public List<Device> getDevices() {
        // The live list, not a copy, so later additions show through.
        return devices;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(Device device) {
        selectedDevice = device;
    }

    /**
     * Replaces any earlier listener; null stops notices.
     */
    public void setDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListener = listener;
    }

    public void clear() {
        devices.clear();
        selectedDevice = null;
    }

    public interface DeviceChangeListener {
        void onDeviceChanged(Device device);
    }
}
