/*
 * Adapts a Runnable to ActionListener: completion and success both run it, while start, stop,
 * error and cancel do nothing.
 */
package app.channel.list;

public final class RunnableAdapter implements ActionListener {
    public final Runnable action;

    public RunnableAdapter(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onComplete(Operation operation) {
        this.action.run();
    }

    @Override
    public final void onError(Operation operation) {
    }

    @Override
    public final void onCancel(Operation operation) {
    }

    @Override
    public final void onSuccess(Operation operation) {
        // Success goes through onComplete, so the action runs once per success call.
        this.onComplete(operation);
    }

    @Override
    public final void onFailure(Operation operation) {
        throw null;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }
}
