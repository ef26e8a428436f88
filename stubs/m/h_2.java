package m;

import java.io.Serializable;

/** Stand-in for the shrunk name of kotlin.Pair: c is the first value, d the second. */
public final class h_2<A, B> implements Serializable {
    public final A c;
    public final B d;

    public h_2(A first, B second) {
        this.c = first;
        this.d = second;
    }

    public kotlin.Pair<A, B> toPair() {
        return new kotlin.Pair<>(c, d);
    }
}
