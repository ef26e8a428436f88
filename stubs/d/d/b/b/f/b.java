package d.d.b.b.f;

/** Stand-in for the shrunk name of Google Play services' ObjectWrapper: holds one object. */
public final class b<T> {
    private final T value;

    public b(T value) {
        this.value = value;
    }
}
