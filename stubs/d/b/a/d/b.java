package d.b.a.d;

/** Stand-in for the shadowsocks core's service callback (IShadowsocksServiceCallback): how the VPN service reports to a connection. */
public interface b {
    void stateChanged(int state, String profileName, String msg);

    void trafficUpdated(long profileId, e stats);

    void trafficPersisted(long profileId);
}
