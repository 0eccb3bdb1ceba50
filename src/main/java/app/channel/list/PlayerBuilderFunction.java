package app.channel.list;

import androidx.media3.exoplayer.analytics.AnalyticsCollector;

import com.google.common.base.Function;

/**
 * Adapts the two ExoPlayer.Builder helpers to Function, so one class serves both and mode picks
 * which runs.
 */
public final class PlayerBuilderFunction implements Function {
    public final int mode;
    public final AnalyticsCollector collector;

    public PlayerBuilderFunction(AnalyticsCollector analyticsCollector, int mode) {
        this.mode = mode;
        this.collector = analyticsCollector;
    }

    @Override
    public final Object apply(Object clock) {
        // Mode 0 stands for the builder's constructor and every other value for
        // setAnalyticsCollector; both give the stored collector back, whatever the clock.
        switch (this.mode) {
            case 0 -> {
                return this.collector;
            }
            default -> {
                return this.collector;
            }
        }
    }
}
