/*
 * Read-only cursor over a SortedList that walks indexes upward from zero and checks the list's
 * current size on each step, so items added or removed during iteration change what is visited.
 */
package app.directboot;

import androidx.recyclerview.widget.SortedList;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T> {
    /**
     * Index of the next item to return; it starts at zero and only grows.
     */
    public int position;
    public final SortedList<T> list;

    public ArrayIterator(SortedList<T> list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return this.position < this.list.size();
    }

    @Override
    public T next() {
        if (hasNext()) {
            int index = this.position;
            // The cursor advances before the read, so a failed bounds check still consumes that
            // index.
            this.position++;
            SortedList<T> items = this.list;
            if (index < items.size() && index >= 0) {
                return items.get(index);
            }
            StringBuilder message = new StringBuilder().append("Asked to get item at ").append(index).append(" but size is ");
            message.append(this.list.size());
            throw new IndexOutOfBoundsException(message.toString());
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
