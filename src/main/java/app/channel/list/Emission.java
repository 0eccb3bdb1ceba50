package app.channel.list;

/**
 * A value waiting to be emitted to a collector.
 */
public final class Emission {
}
