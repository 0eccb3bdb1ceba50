package app.channel.list;

/**
 * A set of colours; DEFAULT is the shared default set.
 */
public final class ColorPalette {
    public static final ColorPalette DEFAULT = new ColorPalette();
}
