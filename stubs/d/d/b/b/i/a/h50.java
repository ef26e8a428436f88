package d.d.b.b.i.a;

/** Stand-in for the shrunk name of Google Mobile Ads' mediation adapter creator: there are no adapters. */
public final class h50 {
}
