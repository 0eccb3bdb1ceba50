package app.channel.list;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

/**
 * Runs one of three PreloadMediaSource operations, chosen by `kind`. Any value other than 0 or 1
 * falls through to the third.
 */
public final class PreloadTask implements Runnable {
    public final int kind;
    public final PreloadMediaSource mediaSource;

    public PreloadTask(PreloadMediaSource preloadMediaSource, int i) {
        this.kind = i;
        this.mediaSource = preloadMediaSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PreloadMediaSource.b(this.mediaSource);
                return;
            case 1:
                PreloadMediaSource.c(this.mediaSource);
                return;
            default:
                PreloadMediaSource.d(this.mediaSource);
                return;
        }
    }
}
