package m.v.c;

/** Stand-in for the shrunk name of kotlin.jvm.internal.Ref.ObjectRef: c is the element. */
public final class u<T> {
    public T c;
}
