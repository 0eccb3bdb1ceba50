package app.channel.list;

import kotlin.Result;

/**
 * Reads the outcome a continuation is resumed with: a failure made by ResultKt.createFailure, or a
 * plain value.
 */
public final class Outcome {
    public static final int MARKER = 0;

    private Outcome() {
    }

    /**
     * The exception of a failed outcome, or null for a value.
     */
    public static Throwable exceptionOf(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
