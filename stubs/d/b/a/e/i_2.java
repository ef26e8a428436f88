package d.b.a.e;

/** Stand-in for the shrunk name of the shadowsocks core's BaseService.State; c is canStop. */
public enum i_2 {
    Idle(false),
    Connecting(true),
    Connected(true),
    Stopping(false),
    Stopped(false);

    public final boolean c;

    i_2(boolean canStop) {
        this.c = canStop;
    }
}
