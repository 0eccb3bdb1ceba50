/*
 * Holds one mutable public float scale value that starts at zero.
 */
package app.channel.list;

public final class FloatHolder {
    public float scale = 0.0f;
}
