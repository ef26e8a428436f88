/*
 * Adapts a SortedList for for-each loops; each iterator() call returns a fresh read-only cursor
 * starting at index zero.
 */
package app.directboot;

import androidx.recyclerview.widget.SortedList;

import java.util.Iterator;

public final class ArrayIterable<T> implements Iterable<T> {
    public final SortedList<T> items;

    public ArrayIterable(SortedList<T> items) {
        this.items = items;
    }

    @Override
    public Iterator<T> iterator() {
        return (Iterator) new ArrayIterator(this.items);
    }
}
