package m.v.b;

/** Stand-in for the shrunk name of kotlin.jvm.functions.Function1. */
public interface l_2<P, R> extends kotlin.jvm.functions.Function1<P, R> {
}
