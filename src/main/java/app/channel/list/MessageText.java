package app.channel.list;

/**
 * Builds message texts.
 */
public final class MessageText {
    private MessageText() {
    }

    /**
     * The prefix followed by the value, e.g. (3, "Unsupported flags value: ") gives
     * "Unsupported flags value: 3".
     */
    public static String format(byte value, String prefix) {
        return prefix + value;
    }
}
