package app.directboot;

import i.t.b.u;

import java.util.Iterator;

public final class ArrayIterable<T> implements Iterable<T> {
    public final u<T> items;

    public ArrayIterable(u<T> items) {
        this.items = items;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call returns a fresh iterator starting at position zero.
        return (Iterator) new ArrayIterator(this.items);
    }
}
