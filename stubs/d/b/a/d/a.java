package d.b.a.d;

/**
 * Stand-in for the shrunk name of the shadowsocks core's service interface (IShadowsocksService),
 * with the app's own G0 (connected LAN hosts, comma-separated) and U2 (deny a host).
 */
public interface a {
    /** The ordinal of com.github.shadowsocks.bg.BaseService.State. */
    int getState();

    void registerCallback(b callback);

    void unregisterCallback(b callback);

    /** startListeningForBandwidth: traffic is reported to callback every timeout ms. */
    void y0(b callback, long timeout);

    String G0();

    void U2(String host);
}
