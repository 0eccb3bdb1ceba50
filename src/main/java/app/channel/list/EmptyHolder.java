/*
 * Final class with no fields or methods beyond an empty public constructor.
 */
package app.channel.list;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}
