/*
 * Groups load, image, cache, threading, download and monitoring components in public mutable
 * fields. The constructor fills only optionsMap, featureFlags, level 4 and an OptionsFactory built
 * with 6, so every other field stays null until something assigns it. Builder and Holder have no
 * members.
 */
package app.channel.list;

import java.util.List;

public final class PlayerComponents {
    public final OptionsMap optionsMap = new OptionsMap();
    public final FeatureFlags featureFlags = new FeatureFlags();
    public final int level;
    public final OptionsFactory optionsFactory;

    public PlayerComponents() {
        level = 4;
        optionsFactory = new OptionsFactory(6);
    }

    public LoadEngine engine;
    public ImageConfig imageConfig;
    public CacheSizeTracker cacheSizeTracker;
    public ThreadPolicy threadPolicy;
    public TaskExecutor executor;
    public TaskExecutor secondExecutor;
    public DownloadInfo downloadInfo;
    public SizeCalculator sizeCalculator;
    public MonitorFactory monitorFactory;
    public TaskExecutor thirdExecutor;
    public List items;

    public static final class Builder {
    }

    public static final class Holder {
    }
}
