/*
 * Has no state; the public int constructor ignores its argument and delegates to the private
 * constructor.
 */
package app.channel.list;

public final class Constants {
    public Constants(int unused) {
        this();
    }

    private Constants() {
    }
}
