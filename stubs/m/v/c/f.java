package m.v.c;

/** Stand-in for the shrunk name of kotlin.jvm.internal.DefaultConstructorMarker. */
public final class f {
}
