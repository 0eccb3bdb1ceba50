package app.channel.list;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class RendererEventRunnable implements Runnable {
    public final Object dispatcher;
    public final String decoderName;
    public final long timestampMs;
    public final long durationMs;
    public final int type;

    public RendererEventRunnable(Object dispatcher, String decoderName, long timestampMs, long durationMs, int type) {
        this.type = type;
        this.dispatcher = dispatcher;
        this.decoderName = decoderName;
        this.timestampMs = timestampMs;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        // type 0 reports a decoder initialized through the audio dispatcher and any other value
        // through the video one. dispatcher must be of the matching class or the cast throws.
        switch(this.type) {
        case 0:
            ((AudioRendererEventListener.EventDispatcher)this.dispatcher).decoderInitialized(this.decoderName, this.timestampMs, this.durationMs);
            break;
        default:
            ((VideoRendererEventListener.EventDispatcher)this.dispatcher).decoderInitialized(this.decoderName, this.timestampMs, this.durationMs);
        }

    }
}
