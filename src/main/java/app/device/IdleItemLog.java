package app.device;

import m.v.c.k_2;

public final class IdleItemLog extends k_2 implements m.v.b.a {
    public static final IdleItemLog INSTANCE = new IdleItemLog();

    public IdleItemLog() {
        super(0);
    }

    @Override
    public Object invoke() {
        return "byte pool remove idle item";
    }
}
