package app.channel.list;

/**
 * The state of a media browser subscription host.
 */
public final class HostState {
}
