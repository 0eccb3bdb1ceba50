/*
 * Puts three decoding paths behind the ResourceDecoder interface. kind fixes how the untyped
 * delegate and resources fields are cast. handles reports whether a source is handled, and decode
 * decodes it into a Resource. A wrong pairing of kind and field types fails with a
 * ClassCastException at decode time.
 */
package app.channel.list;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.resource.drawable.ResourceDrawableDecoder;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MarkEnforcingInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoder selected by {@code kind}: 0 wraps another decoder's result with resources, 1 decodes
 * "android.resource" Uris to drawables, any other value decodes input streams.
 */
public final class DrawableDecoderWrapper implements ResourceDecoder {
  public final Object delegate;
  public final Object resources;
  public final int kind;

  public DrawableDecoderWrapper(int kind, Object delegate, Object resources) {
    this.kind = kind;
    this.delegate = delegate;
    this.resources = resources;
  }

  /**
   * Shorthand for kind 0 that takes typed arguments.
   */
  public DrawableDecoderWrapper(Resources resources, ResourceDecoder decoder) {
    this.kind = 0;
    this.resources = resources;
    this.delegate = decoder;
  }

  @Override
  public boolean handles(Object source, Options options) throws IOException {
    switch (kind) {
      case 0: {
        return ((ResourceDecoder) delegate).handles(source, options);
      }
      case 1: {
        Uri sourceUri = (Uri) source;
        return "android.resource".equals(sourceUri.getScheme());
      }
      default: {
        return true;
      }
    }
  }

  @Override
  public Resource decode(Object source, int width, int height, Options options)
      throws IOException {
    switch (kind) {
      case 0: {
        Resource resource = ((ResourceDecoder) delegate).decode(source, width, height, options);
        // A null result from the delegate stays null and is not wrapped.
        return resource == null ? null : LazyBitmapDrawableResource.obtain((Resources) resources, resource);
      }
      case 1: {
        Uri uri = (Uri) source;
        // Here delegate must be a ResourceDrawableDecoder and resources a BitmapPool. The decoded
        // drawable is converted into a resource sized to the given width and height.
        Resource decodeResult = ((ResourceDrawableDecoder) delegate).decode(uri, width, height, options);
        return decodeResult == null
            ? null
            : DrawableConverter.toResource(
                (BitmapPool) resources,
                (Drawable) decodeResult.get(),
                width,
                height);
      }
      default: {
        InputStream stream = (InputStream) source;
        RecyclableBufferedInputStream buffered;
        boolean ownsStream;
        // An already buffered stream belongs to the caller. Only a buffer created here is marked
        // as owned and released afterwards.
        if (stream instanceof RecyclableBufferedInputStream) {
          buffered = (RecyclableBufferedInputStream) stream;
          ownsStream = false;
        } else {
          buffered = new RecyclableBufferedInputStream(stream, (ArrayPool) resources);
          ownsStream = true;
        }
        // Wrappers are recycled through a shared static pool; obtain takes one or makes a fresh
        // one around the buffered stream.
        ExceptionPassthroughInputStream wrapper = ExceptionPassthroughInputStream.obtain(buffered);
        MarkEnforcingInputStream markLimited = new MarkEnforcingInputStream(wrapper);
        DecodeListener listener = new DecodeListener(20, buffered, wrapper);
        try {
          Downsampler decoder = (Downsampler) delegate;
          return decoder.decode(
              markLimited,
              width,
              height,
              options,
              listener);
        } finally {
          // This runs even when decoding throws, so the wrapper and any buffer created here are
          // always released.
          wrapper.release();
          if (ownsStream) {
            buffered.release();
          }
        }
      }
    }
  }
}
