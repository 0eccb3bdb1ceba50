package app.channel.list;

/**
 * Resource ids; DEFAULT_ID, 0, names no resource.
 */
public final class ResourceIds {
    public static final int DEFAULT_ID = 0;

    private ResourceIds() {
    }
}
