/*
 * Comparator that reverses a wrapped ChainableComparator; inverting it returns that comparator,
 * and equality, hash and text all derive from it.
 */
package app.channel.list;

import java.io.Serializable;

public final class ReverseOrdering extends ChainableComparator implements Serializable {

    private static final long serialVersionUID = 0;
    public final ChainableComparator forward;

    public ReverseOrdering(ChainableComparator forwardOrder) {
        this.forward = forwardOrder;
    }

    @Override // app.channel.list.ChainableComparator
    public final int compare(Object left, Object right) {
        // Swapping the arguments instead of negating the result stays correct when forward returns
        // Integer.MIN_VALUE, whose negation overflows back to itself.
        return this.forward.compare(right, left);
    }

    @Override // app.channel.list.ChainableComparator
    public final ChainableComparator invert() {
        return this.forward;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ReverseOrdering) {
            return this.forward.equals(((ReverseOrdering) obj).forward);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Negated so a reversal usually hashes apart from its forward order: a forward hash of 5
        // gives -5.
        return -this.forward.hashCode();
    }

    @Override
    public final String toString() {
        return this.forward + ".reverse()";
    }
}
