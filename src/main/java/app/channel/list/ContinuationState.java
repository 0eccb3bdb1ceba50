package app.channel.list;

/**
 * The state a suspended collect keeps between resumptions.
 */
public final class ContinuationState {
}
