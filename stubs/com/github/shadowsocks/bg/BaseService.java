package com.github.shadowsocks.bg;

/** Stand-in for the shadowsocks core's BaseService, for its State. */
public final class BaseService {
    private BaseService() {
    }

    public enum State {
        Idle(false),
        Connecting(true),
        Connected(true),
        Stopping(false),
        Stopped(false);

        public final boolean canStop;

        State(boolean canStop) {
            this.canStop = canStop;
        }
    }
}
