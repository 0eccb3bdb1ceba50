/*
 * Presents the values of an ImmutableMap as a read-only collection view that reads through to that
 * map. Membership checks use the map's containsValue and iteration uses an ImmutableMapIterator
 * over the map. copyInto flattens the delegate's values, each itself an ImmutableCollection, into
 * one array.
 */
package app.channel.list;

import com.google.common.collect.UnmodifiableIterator;

import java.util.Iterator;

public final class MapValues extends ImmutableCollection {
    private static final long serialVersionUID = 0;
    public final transient ImmutableMap map;

    public MapValues(ImmutableMap immutableMap) {
        this.map = immutableMap;
    }

    @Override
    public final int copyInto(int index, Object[] array) {
        // The index returned by each nested copy becomes the start of the next one. For example,
        // values of sizes 2 and 3 copied from index 0 return 5.
        Iterator it = this.map.delegate.values().valueIterator();
        while (it.hasNext()) {
            index = ((ImmutableCollection) it.next()).copyInto(index, array);
        }
        return index;
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final UnmodifiableIterator valueIterator() {
        ImmutableMap immutableMap = this.map;
        // getClass() throws NullPointerException when the map is null, so a null map fails here
        // instead of inside the iterator.
        immutableMap.getClass();
        return new ImmutableMapIterator(immutableMap);
    }

    @Override
    public final Iterator iterator() {
        return valueIterator();
    }

    @Override
    public final int size() {
        this.map.getClass();
        return 0;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
