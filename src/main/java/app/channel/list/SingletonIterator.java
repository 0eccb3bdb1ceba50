/*
 * Iterator that yields one fixed value exactly once and then reports that it is exhausted; the
 * consumed flag is its only mutable state.
 */
package app.channel.list;

import com.google.common.collect.UnmodifiableIterator;

import java.util.NoSuchElementException;

public final class SingletonIterator extends UnmodifiableIterator {
    public boolean consumed;
    public final Object value;

    public SingletonIterator(Object value) {
        this.value = value;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return !this.consumed;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.consumed) {
            throw new NoSuchElementException();
        }
        // The flag is set before returning, so a second next() call throws NoSuchElementException.
        this.consumed = true;
        return this.value;
    }
}
