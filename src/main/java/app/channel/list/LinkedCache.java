/*
 * Keeps the insertion-ordered linked entries of LinkedMapBase and adds a HashMap from key to
 * entry, so lookups read the map directly.
 */
package app.channel.list;

import java.util.HashMap;

public class LinkedCache extends LinkedMapBase {
    /**
     * Maps each key to its linked entry; get reads only this map.
     */
    public final HashMap index = new HashMap();

    public LinkedCache() {
    }

    @Override
    public final LinkedEntry get(Object key) {
        return (LinkedEntry) this.index.get(key);
    }

    // Inserts only when the key is absent; otherwise returns the current value.
    @Override
    public final Object put(Object key, Object value) {
        // put never replaces a value: put("a",1) then put("a",2) returns 1 and keeps 1.
        LinkedEntry existing = this.get(key);
        if (existing != null) {
            return existing.value;
        } else {
            LinkedEntry entry = new LinkedEntry(key, value);
            ++this.size;
            LinkedEntry last = this.end;
            // An empty list makes the entry both start and end; otherwise it is appended after the
            // old end.
            if (last == null) {
                this.start = entry;
                this.end = entry;
            } else {
                last.next = entry;
                entry.previous = last;
                this.end = entry;
            }

            this.index.put(key, entry);
            return null;
        }
    }

    @Override
    public final Object remove(Object key) {
        Object removed = super.remove(key);
        // The index entry is dropped after the base removal, whether or not that removal found
        // anything.
        this.index.remove(key);
        return removed;
    }
}
