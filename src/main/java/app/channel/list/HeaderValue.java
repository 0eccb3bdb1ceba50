package app.channel.list;

/**
 * One value of a request header.
 */
public final class HeaderValue {
    public final String text;

    public HeaderValue(String text) {
        this.text = text;
    }
}
