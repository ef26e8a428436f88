package d.b.a.d;

/** Stand-in for the shrunk name of the shadowsocks core's TrafficStats: c is the upload rate, d_4 the download rate (bytes a second). */
public final class e {
    public final long c;
    public final long d_4;

    public e(long txRate, long rxRate) {
        this.c = txRate;
        this.d_4 = rxRate;
    }
}
