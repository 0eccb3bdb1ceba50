package app.channel.list;

/**
 * A range of values.
 */
public interface RangeBase {
}
