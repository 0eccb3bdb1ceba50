package app.channel.list;

/**
 * A property that can be read.
 */
public interface PropertyReader {
}
