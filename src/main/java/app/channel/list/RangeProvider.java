/*
 * Subtype of RangeBase that adds no members.
 */
package app.channel.list;

public interface RangeProvider extends RangeBase {
}
