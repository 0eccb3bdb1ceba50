package app.channel.list;

/**
 * What to write for a cache entry: the encoder (an EncoderCallback), the data and the encode
 * options.
 */
public final class CacheEntry {
    public final Object encoder;
    public final Object data;
    public final Object options;

    public CacheEntry(Object encoder, Object data, Object options) {
        this.encoder = encoder;
        this.data = data;
        this.options = options;
    }
}
