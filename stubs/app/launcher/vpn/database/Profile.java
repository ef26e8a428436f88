package app.launcher.vpn.database;

import java.io.Serializable;

/**
 * Stand-in for the shadowsocks core's Profile, with the fields the app sets (host and password
 * encrypted and Base64-encoded); tx and rx are the traffic counted while it ran, and dirty marks a
 * copy changed while only the direct-boot file could be written.
 */
public final class Profile implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String namePut = "";
    public String host = "";
    public int remotePort;
    public String passwordPut = "";
    public String method = "";
    public String routePut = "all";
    public String plugin;
    public String cdn = "";
    public String dnsaddrs = "";
    public boolean individual;
    public boolean proxyApps;
    public String individualPut = "";
    public Long fallbackId;
    public long tx;
    public long rx;
    public boolean dirty;
}
