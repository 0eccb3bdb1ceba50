/*
 * Singleton session state for the active case; the private constructor keeps ACTIVE the only
 * instance, so it can be compared by identity.
 */
package app.channel.list;

public final class ActiveState implements SessionState {
    public static final ActiveState ACTIVE = new ActiveState();

    private ActiveState() {
    }

    @Override
    public final String toString() {
        return "Active";
    }
}
