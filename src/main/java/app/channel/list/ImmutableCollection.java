package app.channel.list;

import com.google.common.collect.Iterators;
import com.google.common.collect.UnmodifiableIterator;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A read-only collection over the given elements.
 */
public class ImmutableCollection extends AbstractCollection implements Serializable {
    private static final long serialVersionUID = 0;
    public final transient Collection elements;

    public ImmutableCollection() {
        this(Collections.emptyList());
    }

    public ImmutableCollection(Collection elements) {
        this.elements = elements;
    }

    /**
     * Copies the elements into the array from the given index on and returns the index after the
     * last one written.
     */
    public int copyInto(int index, Object[] array) {
        for (Object element : this) {
            array[index++] = element;
        }
        return index;
    }

    public UnmodifiableIterator valueIterator() {
        return Iterators.unmodifiableIterator(this.elements.iterator());
    }

    @Override
    public Iterator iterator() {
        return valueIterator();
    }

    @Override
    public int size() {
        return this.elements.size();
    }

    /**
     * Serialized as a plain list of the elements.
     */
    public Object writeReplace() {
        return new ArrayList(this);
    }
}
