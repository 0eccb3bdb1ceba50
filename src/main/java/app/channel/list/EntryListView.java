/*
 * Presents a KeyValueStorage as a fixed-size, read-only list of immutable map entries. Each entry
 * is built on demand from the storage's flat key/value array, and size is read from the storage's
 * size field.
 */
package app.channel.list;

import com.google.common.base.Preconditions;

import java.util.AbstractMap;
import java.util.Objects;

public final class EntryListView extends AbstractImmutableList {
    public final KeyValueStorage entries;

    public EntryListView(KeyValueStorage keyValueStorage) {
        this.entries = keyValueStorage;
    }

    @Override
    public final boolean isFixedSize() {
        return true;
    }

    @Override
    public final Object get(int index) {
        KeyValueStorage keyValueStorage = this.entries;
        Preconditions.checkElementIndex(index, keyValueStorage.size);
        // Keys and values are stored alternately in one array
        Object[] keysAndValues = keyValueStorage.keysAndValues;
        // Entry i sits at slots 2i and 2i+1. For example, index 3 reads its key from slot 6 and
        // its value from slot 7.
        int keyIndex = index * 2;
        Object key = keysAndValues[keyIndex];
        // A null key or value throws NullPointerException instead of producing an entry.
        Objects.requireNonNull(key);
        Object value = keysAndValues[keyIndex + 1];
        Objects.requireNonNull(value);
        return new AbstractMap.SimpleImmutableEntry(key, value);
    }

    @Override
    public final int size() {
        return this.entries.size;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
