package d.d.b.b.i.a;

/** Stand-in for the shrunk name of a Google Mobile Ads feature flag: a fixed value. */
public final class uu<T> {
    final T value;

    uu(T value) {
        this.value = value;
    }
}
