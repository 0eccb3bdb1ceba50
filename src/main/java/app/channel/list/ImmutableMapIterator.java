/*
 * Flattens an ImmutableMap's per-key collections into one sequence. groups walks the collections
 * in key insertion order, and current walks the values of the collection reached so far.
 */
package app.channel.list;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates every value of an ImmutableMap, key by key.
 */
public final class ImmutableMapIterator extends UnmodifiableIterator {
    public final Iterator groups;
    /**
     * current starts empty, so the first hasNext pulls in the first collection.
     */
    public Iterator current = Collections.emptyIterator();

    public ImmutableMapIterator(ImmutableMap map) {
        this.groups = map.delegate.map.values().iterator();
    }

    @Override
    public boolean hasNext() {
        // This loops rather than checking once, so keys whose collections are empty are skipped.
        while (!this.current.hasNext() && this.groups.hasNext()) {
            this.current = ((ImmutableCollection) this.groups.next()).iterator();
        }
        return this.current.hasNext();
    }

    @Override
    public Object next() {
        // hasNext moves on to the next non-empty collection before the value is read.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return this.current.next();
    }
}
