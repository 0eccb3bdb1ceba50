package app.channel.list;

/**
 * Companion of IntRange; its only instance is IntRange.EMPTY.
 */
public final class EmptyRangeFactory {
    public EmptyRangeFactory(int unused) {
    }
}
