package app.channel.list;

/**
 * A set of dimensions; DEFAULT is the shared default set.
 */
public final class DimensionValues {
    public static final DimensionValues DEFAULT = new DimensionValues();
}
