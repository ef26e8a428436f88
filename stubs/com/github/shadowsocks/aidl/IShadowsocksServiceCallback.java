package com.github.shadowsocks.aidl;

/** Stand-in for the shadowsocks core's service callback (IShadowsocksServiceCallback): how the VPN service reports to a connection. */
public interface IShadowsocksServiceCallback {
    void stateChanged(int state, String profileName, String msg);

    void trafficUpdated(long profileId, TrafficStats stats);

    void trafficPersisted(long profileId);
}
