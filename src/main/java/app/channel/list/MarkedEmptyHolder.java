/*
 * Holds no state; the int constructor ignores its argument and calls the private one.
 */
package app.channel.list;

public final class MarkedEmptyHolder {
    public MarkedEmptyHolder(int marker) {
        this();
    }

    private MarkedEmptyHolder() {
    }
}
