package m;

/** Stand-in for the shrunk name of kotlin.Lazy. */
public interface e<T> extends kotlin.Lazy<T> {
}
