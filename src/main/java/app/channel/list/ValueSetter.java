package app.channel.list;

/**
 * The setter of a writable property.
 */
public interface ValueSetter {
}
