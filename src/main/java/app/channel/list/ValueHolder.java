/*
 * A mutable holder of a key, a label and an item list. Its equality and hash cover all three
 * fields and tolerate null through Objects.
 */
package app.channel.list;

import java.util.List;
import java.util.Objects;

public final class ValueHolder {
    public List items;
    public String key;
    public String label;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValueHolder)) {
            return false;
        }
        ValueHolder valueHolder = (ValueHolder) obj;
        return Objects.equals(this.key, valueHolder.key) && Objects.equals(this.label, valueHolder.label) && Objects.equals(this.items, valueHolder.items);
    }

    @Override
    public final int hashCode() {
        // The hash uses the same three fields as equals, so changing any of them after storing the
        // object in a hashed collection changes its hash.
        return Objects.hash(this.key, this.label, this.items);
    }
}
