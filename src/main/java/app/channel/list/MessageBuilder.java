package app.channel.list;

/**
 * Small string-building helpers shared by several screens.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    /**
     * The ordinal of a constant numbered from 1: 1 gives 0, 2 gives 1, and so on.
     */
    public static int ordinalOf(int value) {
        return value - 1;
    }

    /** A builder holding prefix, number and suffix, e.g. (1, "s", "e") gives "s1e" for an id. */
    public static StringBuilder createIdBuilder(int number, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(number).append(suffix);
    }

    /** A builder holding head and separator, e.g. ("ANIME", " • "), for the rest to follow. */
    public static StringBuilder join(String head, String separator) {
        return new StringBuilder(head).append(separator);
    }

    /** A builder holding text and separator, e.g. ("Season 1", " - "), for a title to follow. */
    public static StringBuilder createTitlePrefix(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }
}
