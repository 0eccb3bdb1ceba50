package app.channel.list;

/**
 * Adds nothing to ChannelManagerBase.
 */
public class ChannelManagerCompat extends ChannelManagerBase {
}
