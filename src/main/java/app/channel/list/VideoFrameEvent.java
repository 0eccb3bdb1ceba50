/*
 * Deferred analytics event delivered to each listener in a ListenerSet. invoke casts the listener
 * to AnalyticsListener and passes the stored event time and the two numbers to one of two listener
 * calls, picked by kind: dropped video frames (count, elapsed time) or the video frame processing
 * offset (total offset, frame count).
 */
package app.channel.list;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class VideoFrameEvent implements ListenerSet.Event {
    public final int kind;
    public final int frameCount;
    public final AnalyticsListener.EventTime eventTime;
    public final long duration;

    @Override
    public final void invoke(Object object) {
        // Only kind 0 reports dropped frames; any other kind reports the processing offset.
        switch (kind) {
            case 0 -> ((AnalyticsListener) object).onDroppedVideoFrames(
                    eventTime, frameCount, duration
            );

            default -> ((AnalyticsListener) object).onVideoFrameProcessingOffset(
                    eventTime, duration, frameCount
            );
        }
    }

    /**
     * Argument order picks the kind: int before long gives kind 0, and the other constructor's
     * long-before-int order gives kind 1.
     */
    public VideoFrameEvent(AnalyticsListener.EventTime eventTime, int frameCount, long duration) {
        kind = 0;
        this.eventTime = eventTime;
        this.frameCount = frameCount;
        this.duration = duration;
    }

    public VideoFrameEvent(AnalyticsListener.EventTime eventTime, long duration, int frameCount) {
        kind = 1;
        this.eventTime = eventTime;
        this.duration = duration;
        this.frameCount = frameCount;
    }
}
