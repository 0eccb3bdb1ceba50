package app.channel.list;

/**
 * A state a session can be in.
 */
public interface SessionState {
}
