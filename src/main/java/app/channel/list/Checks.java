/*
 * Static helpers that throw NullPointerException when a value is null, each with its own message,
 * plus an equality test that accepts nulls.
 */
package app.channel.list;

/**
 * Null checks that throw NullPointerException naming what was null.
 */
public final class Checks {
    private Checks() {
    }

    public static void checkNotNullParameter(String name, Object value) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static void requireNotNull(String name, Object value) {
        // Gives the same check and the same message as checkNotNullParameter.
        checkNotNullParameter(name, value);
    }

    public static void checkExpressionValue(String expression, Object value) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal, and a null never equals a non-null. Otherwise first's equals
        // decides, so areEqual("a", null) is false and areEqual(null, null) is true.
        return first == null ? second == null : first.equals(second);
    }
}
