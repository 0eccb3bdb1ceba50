package app.channel.list;

/**
 * A map kept as a list of entries in insertion order, from start to end. put never replaces a
 * value that is already there.
 */
public class LinkedMapBase {
    public LinkedEntry start;
    public LinkedEntry end;
    public int size;

    public LinkedEntry get(Object key) {
        for (LinkedEntry entry = this.start; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Appends the key with its value when absent and returns null; otherwise returns the value
     * already stored.
     */
    public Object put(Object key, Object value) {
        LinkedEntry existing = get(key);
        if (existing != null) {
            return existing.value;
        }
        LinkedEntry entry = new LinkedEntry(key, value);
        this.size++;
        if (this.end == null) {
            this.start = entry;
        } else {
            this.end.next = entry;
            entry.previous = this.end;
        }
        this.end = entry;
        return null;
    }

    /**
     * Unlinks the key's entry and returns its value, or null when the key is absent.
     */
    public Object remove(Object key) {
        LinkedEntry entry = get(key);
        if (entry == null) {
            return null;
        }
        this.size--;
        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            this.start = entry.next;
        }
        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            this.end = entry.previous;
        }
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }
}
