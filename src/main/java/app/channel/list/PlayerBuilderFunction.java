package app.channel.list;

import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;

/**
 * Adapts the two ExoPlayer.Builder helpers to ClockMapper, so one class serves both and mode picks
 * which runs.
 */
public final class PlayerBuilderFunction implements ClockMapper {
    public final int mode;
    public final AnalyticsCollector collector;

    public PlayerBuilderFunction(AnalyticsCollector analyticsCollector, int mode) {
        this.mode = mode;
        this.collector = analyticsCollector;
    }

    @Override
    public final Object apply(Object clock) {
        // Mode 0 calls r; every other value, including negatives, falls through to o.
        switch (this.mode) {
            case 0 -> {
                // The argument must be a Clock, or the cast throws ClassCastException.
                return ExoPlayer.Builder.r(this.collector, (Clock) clock);
            }
            default -> {
                return ExoPlayer.Builder.o(this.collector, (Clock) clock);
            }
        }
    }
}
