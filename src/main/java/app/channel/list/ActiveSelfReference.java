/*
 * A holder that always reports itself as its own source and always counts as active.
 */
package app.channel.list;

public final class ActiveSelfReference extends BaseHolder implements ActiveHolder {
    @Override
    public final ActiveSelfReference getSource() {
        return this;
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
