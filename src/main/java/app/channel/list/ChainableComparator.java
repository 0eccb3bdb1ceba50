/*
 * A comparator base whose invert returns a ReverseOrdering wrapper around this comparator.
 */
package app.channel.list;

import java.util.Comparator;

public abstract class ChainableComparator implements Comparator {
    public ChainableComparator invert() {
        return new ReverseOrdering(this);
    }
}
