package app.channel.list;

/**
 * The shared options lambdas are rendered to text with.
 */
public final class RenderOptions {
    public static final RenderOptions instance = new RenderOptions();

    private RenderOptions() {
    }
}
