package app.channel.list;

/**
 * Small string-building helpers shared by several screens.
 */
public final class MessageBuilder {
    private MessageBuilder() {
    }
}
