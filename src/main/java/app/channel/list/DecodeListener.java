package app.channel.list;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;

import java.io.IOException;

/**
 * Callbacks of a stream decode (kind 20). Once the bounds are read the buffer may grow no more;
 * when decoding ends, an IOException the stream swallowed is thrown and the bitmap goes back to the
 * pool.
 */
public final class DecodeListener implements Downsampler.DecodeCallbacks {
    public final int kind;
    public final RecyclableBufferedInputStream buffered;
    public final ExceptionPassthroughInputStream exceptionStream;

    public DecodeListener(int kind, RecyclableBufferedInputStream buffered, ExceptionPassthroughInputStream exceptionStream) {
        this.kind = kind;
        this.buffered = buffered;
        this.exceptionStream = exceptionStream;
    }

    @Override
    public void onObtainBounds() {
        this.buffered.fixMarkLimit();
    }

    @Override
    public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) throws IOException {
        IOException streamException = this.exceptionStream.getException();
        if (streamException != null) {
            if (downsampled != null) {
                bitmapPool.put(downsampled);
            }
            throw streamException;
        }
    }
}
