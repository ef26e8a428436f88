package m.v.b;

/** Stand-in for the shrunk name of kotlin.jvm.functions.Function0. */
public interface a<R> extends kotlin.jvm.functions.Function0<R> {
}
