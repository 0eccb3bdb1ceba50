/*
 * Closed int range first..last on top of IntProgression. equals and hashCode compare only first
 * and last, ignoring step, and treat every empty range (first > last) as equal, with hash -1.
 * DEFAULT_RANGE, 1..0, is therefore empty.
 */
package app.channel.list;

public final class IntRange extends IntProgression {
    public static final EmptyRangeFactory EMPTY = new EmptyRangeFactory(0);
    public static final IntRange DEFAULT_RANGE = new IntRange(1, 0, 1);

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds: 5..2 equals 1..0.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange progression = (IntRange) obj;
                if (first != progression.first || last != progression.last) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 2*31 + 5 = 67.
        return first * 31 + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }
}
