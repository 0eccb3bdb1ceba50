package app.channel.list;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

/**
 * Runs one of the PreloadMediaSource operations, chosen by `kind`: 0 clears the preloaded period,
 * and any other value releases the preload media source.
 */
public final class PreloadTask implements Runnable {
    public final int kind;
    public final PreloadMediaSource mediaSource;

    public PreloadTask(PreloadMediaSource preloadMediaSource, int kind) {
        this.kind = kind;
        this.mediaSource = preloadMediaSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.mediaSource.clear();
                return;
            case 1:
                this.mediaSource.releasePreloadMediaSource();
                return;
            default:
                this.mediaSource.releasePreloadMediaSource();
                return;
        }
    }
}
