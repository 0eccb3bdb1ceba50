package app.channel.list;

/**
 * The experimental image-loading features switched on; none is by default.
 */
public final class FeatureFlags {
}
