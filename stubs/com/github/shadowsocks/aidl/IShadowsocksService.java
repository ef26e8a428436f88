package com.github.shadowsocks.aidl;

/**
 * Stand-in for the shadowsocks core's service interface (IShadowsocksService), with the app's own
 * getSharedHosts (connected LAN hosts, comma-separated) and denySharedHost (deny a host).
 */
public interface IShadowsocksService {
    /** The ordinal of com.github.shadowsocks.bg.BaseService.State. */
    int getState();

    void registerCallback(IShadowsocksServiceCallback callback);

    void unregisterCallback(IShadowsocksServiceCallback callback);

    /** Traffic is reported to callback every timeout ms. */
    void startListeningForBandwidth(IShadowsocksServiceCallback callback, long timeout);

    String getSharedHosts();

    void denySharedHost(String host);
}
