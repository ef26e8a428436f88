package com.github.shadowsocks.aidl;

/** Stand-in for the shadowsocks core's TrafficStats: the upload and download rates (bytes a second). */
public final class TrafficStats {
    public final long txRate;
    public final long rxRate;

    public TrafficStats(long txRate, long rxRate) {
        this.txRate = txRate;
        this.rxRate = rxRate;
    }
}
