/*
 * Deferred analytics event delivered to each listener in a ListenerSet. invoke casts the listener
 * to AnalyticsListener and passes the stored event time, window index and position to one of two
 * static DefaultAnalyticsCollector methods, picked by kind.
 */
package app.channel.list;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEvent2 implements ListenerSet.Event {
    public final int kind;
    public final int windowIndex;
    public final AnalyticsListener.EventTime eventTime;
    public final long positionMs;

    @Override
    public final void invoke(Object object) {
        // Only kind 0 goes to e; any other kind goes to b0.
        switch (kind) {
            case 0 -> DefaultAnalyticsCollector.e(
                    eventTime, windowIndex, positionMs, (AnalyticsListener) object
            );

            default -> DefaultAnalyticsCollector.b0(
                    eventTime, windowIndex, positionMs, (AnalyticsListener) object
            );
        }
    }

    /**
     * Argument order picks the kind: int before long gives kind 0, and the other constructor's
     * long-before-int order gives kind 1.
     */
    public AnalyticsEvent2(AnalyticsListener.EventTime eventTime, int windowIndex, long positionMs) {
        kind = 0;
        this.eventTime = eventTime;
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
    }

    public AnalyticsEvent2(AnalyticsListener.EventTime eventTime, long positionMs, int windowIndex) {
        kind = 1;
        this.eventTime = eventTime;
        this.positionMs = positionMs;
        this.windowIndex = windowIndex;
    }
}
