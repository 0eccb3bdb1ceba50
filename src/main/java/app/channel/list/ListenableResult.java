package app.channel.list;

/**
 * A result that can be listened to.
 */
public interface ListenableResult {
}
