package app.channel.list;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Base of a read-only list; isFixedSize tells whether its size can never change.
 */
public abstract class AbstractImmutableList extends AbstractList implements Serializable {
    public abstract boolean isFixedSize();

    /**
     * Serialized as a plain list of the elements.
     */
    public Object writeReplace() {
        return new ArrayList(this);
    }
}
