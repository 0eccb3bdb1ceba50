/*
 * List view over a source list that applies a Function to each element on every access and
 * stores no results. Size, emptiness and removals go straight to the source, so changes in the
 * source show through and removing here removes from the source.
 */
package app.channel.list;

import com.google.common.base.Function;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class TransformingRandomAccessList extends AbstractList implements RandomAccess, Serializable {
    private static final long serialVersionUID = 0;
    public final List source;
    public final Function mapper;

    public TransformingRandomAccessList(List list, Function mapper) {
        // Calling getClass on a null list throws NullPointerException, so a null source is
        // rejected before it is stored.
        list.getClass();
        this.source = list;
        this.mapper = mapper;
    }

    public final Object get(int i) {
        // The mapper runs on every get, so reading the same index twice maps it twice and may give
        // distinct objects.
        return this.mapper.apply(this.source.get(i));
    }

    public final boolean isEmpty() {
        return this.source.isEmpty();
    }

    public final Iterator iterator() {
        return listIterator();
    }

    public final ListIterator listIterator(int i) {
        // The iterator wraps the source's own list iterator starting at i, so its order and
        // position follow the source.
        return new TransformingListIterator(this, this.source.listIterator(i), 0);
    }

    public final Object remove(int i) {
        // The source element is removed first, and its mapped form is returned.
        return this.mapper.apply(this.source.remove(i));
    }

    public final void removeRange(int fromIndex, int toIndex) {
        // Clearing the source's subList removes indexes from fromIndex up to but not including
        // toIndex in one step.
        this.source.subList(fromIndex, toIndex).clear();
    }

    public final int size() {
        return this.source.size();
    }
}
