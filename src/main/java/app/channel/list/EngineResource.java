package app.channel.list;

/**
 * A resource held by the image engine; isCacheable tells whether it may go to the memory cache.
 */
public class EngineResource {
    public boolean isCacheable;
}
