package app.channel.list;

/**
 * Supplies a value.
 */
public interface ValueSupplier {
    Object getValue();
}
