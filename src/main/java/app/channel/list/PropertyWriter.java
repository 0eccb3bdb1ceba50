package app.channel.list;

/**
 * A property that can be written.
 */
public interface PropertyWriter {
}
