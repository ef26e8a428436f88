package d.d.b.b.a.c0;

/** Stand-in for the shrunk name of Google Mobile Ads' native ad type; nothing here loads one. */
public abstract class b {
}
