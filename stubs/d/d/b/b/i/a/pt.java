package d.d.b.b.i.a;

/** Stand-in for the shrunk name of Google Mobile Ads' start-up status: ready, there are no adapters. */
public final class pt {
    public pt(qt settings) {
    }
}
