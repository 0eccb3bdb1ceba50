/*
 * Holds shared default colors and dimensions, set once from their DEFAULT constants when the class
 * first loads.
 */
package app.channel.list;

public final class Defaults {
    public static final DimensionValues dimensions;
    public static final ColorPalette colors;

    private Defaults() {
    }

    static {
        new Defaults();
        colors = ColorPalette.DEFAULT;
        int resourceId = ResourceIds.DEFAULT_ID;
        dimensions = DimensionValues.DEFAULT;
    }
}
