package app.channel.list;

/**
 * The state a suspended Flow.collect keeps between resumptions.
 */
public final class CollectState {
}
