/*
 * Holds no state; the int constructor ignores its argument and calls the private one.
 */
package app.channel.list;

public final class EmptyHolder2 {
    public EmptyHolder2(int i) {
        this();
    }

    private EmptyHolder2() {
    }
}
