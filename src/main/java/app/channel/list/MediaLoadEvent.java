/*
 * Carries one load-error report to two kinds of listener: accept calls
 * MediaSourceEventListener.onLoadError with the window index and period id read from source, and
 * invoke calls AnalyticsListener.onLoadError with source as the event time.
 */
package app.channel.list;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import java.io.IOException;

public final class MediaLoadEvent implements ListenerSet.Event, Consumer {
    /**
     * accept casts source to EventDispatcher and invoke casts it to EventTime, so an instance
     * works only on the path its source was built for; the other cast throws ClassCastException.
     */
    public final Object source;
    public final MediaLoadData mediaData;
    public final LoadEventInfo loadInfo;
    public final IOException exception;
    /**
     * Passed through unchanged to both listener kinds.
     */
    public final boolean wasCanceled;

    public MediaLoadEvent(Object source, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException exception, boolean wasCanceled) {
        this.source = source;
        this.loadInfo = loadEventInfo;
        this.mediaData = mediaLoadData;
        this.exception = exception;
        this.wasCanceled = wasCanceled;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object obj) {
        MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher) this.source;
        ((MediaSourceEventListener) obj).onLoadError(dispatcher.windowIndex, dispatcher.mediaPeriodId, this.loadInfo, this.mediaData, this.exception, this.wasCanceled);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        ((AnalyticsListener) obj).onLoadError((AnalyticsListener.EventTime) this.source, this.loadInfo, this.mediaData, this.exception, this.wasCanceled);
    }
}
