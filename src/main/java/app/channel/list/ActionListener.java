package app.channel.list;

/**
 * Listens to an Operation2 and the work it runs. Every callback does nothing unless overridden,
 * so a listener implements only the ones it needs.
 */
public interface ActionListener {
    default void onTransitionStart(Operation2 operation) {
    }

    default void onTransitionEnd(Operation2 operation) {
    }

    default void onTransitionCancel(Operation2 operation) {
    }

    default void onTransitionPause() {
    }

    default void onTransitionResume() {
    }

    default void restoreViews(Operation2 operation) {
    }

    default void finishTransition(Operation2 operation) {
    }

    default void onComplete(Operation2 operation) {
    }

    default void onError(Operation2 operation) {
    }

    default void onCancel(Operation2 operation) {
    }

    default void onSuccess(Operation2 operation) {
    }

    default void onFailure(Operation2 operation) {
    }

    default void onStart() {
    }

    default void onStop() {
    }
}
