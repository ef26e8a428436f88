package m.v.b;

/** Stand-in for the shrunk name of kotlin.jvm.functions.Function2. */
public interface p_2<P1, P2, R> extends kotlin.jvm.functions.Function2<P1, P2, R> {
}
