package app.channel.list;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * Shared job states and the handling of an exception no job took.
 */
public final class JobStates {
    /**
     * Returned by tryComplete while completion still waits for other work.
     */
    public static final Object WAITING = new Object();

    private JobStates() {
    }

    /**
     * Passes the exception to the context's exception handler, or to the thread's uncaught
     * exception handler when the context has none.
     */
    public static void handleException(CoroutineContext context, Throwable exception) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
    }
}
