package app.channel.list;

/**
 * Listens to an Operation and the work it runs. Every callback does nothing unless overridden,
 * so a listener implements only the ones it needs.
 */
public interface ActionListener {
    default void onTransitionStart(Operation operation) {
    }

    default void onTransitionEnd(Operation operation) {
    }

    default void onTransitionCancel(Operation operation) {
    }

    default void onTransitionPause() {
    }

    default void onTransitionResume() {
    }

    default void restoreViews(Operation operation) {
    }

    default void finishTransition(Operation operation) {
    }

    default void onComplete(Operation operation) {
    }

    default void onError(Operation operation) {
    }

    default void onCancel(Operation operation) {
    }

    default void onSuccess(Operation operation) {
    }

    default void onFailure(Operation operation) {
    }

    default void onStart() {
    }

    default void onStop() {
    }
}
