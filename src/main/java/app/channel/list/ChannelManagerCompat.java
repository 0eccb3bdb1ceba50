package app.channel.list;

/**
 * Adds nothing to EmptyPlaceholder.
 */
public class ChannelManagerCompat extends EmptyPlaceholder {
}
