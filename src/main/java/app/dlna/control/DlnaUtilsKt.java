/*
 * Helpers for DLNA casting: recognising renderer devices and turning a local uri into an HTTP url
 * on this device.
 */
package app.dlna.control;

import android.net.Uri;

import app.device.NetworkState;

import org.cybergarage.upnp.Device;

public final class DlnaUtilsKt {
    /**
     * Null-safe, case-insensitive match against the MediaRenderer version 1 device type; any other
     * type, including other versions, returns false.
     */
    public static boolean isMediaRendererDevice(Device device) {
        return device != null && "urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(device.getDeviceType());
    }

    // Rewrites the local content uri into a url served on this device's address
    public static String buildStreamUrl(Uri uri) {
        if (uri == null) return null;
        StringBuilder builder = new StringBuilder("http://");
        builder.append(NetworkState.INSTANCE.getIpAddress());
        builder.append(":");
        builder.append(61234);
        builder.append(uri.getEncodedPath());
        String url = builder.toString();
        if (uri.getQuery() != null) {
            StringBuilder concat = new StringBuilder(url).append("?");
            concat.append(uri.getEncodedQuery());
            url = concat.toString();
        }
        return url;
    }
}
