package app.channel.list;

/**
 * Numbered labels: format(3, "Episode ") gives "Episode 3".
 */
public final class IdFormatter {
    private IdFormatter() {
    }

    public static String format(int number, String prefix) {
        return prefix + number;
    }
}
